package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é utilizada para indicar que determinado usuário não tem código.
 */
public class UsuarioSemCodigoSentinelaException  
extends SentinelaException 
{
	/**
	 * serialversionUID
	 */
	private static final long serialVersionUID = -12215069703966936L;
	
	/**
	 * Takes no arguments. The message is fixed to this class's fully qualified name.
	 */
	public UsuarioSemCodigoSentinelaException()
    {
		// This literal has to be edited by hand if the class is moved or renamed.
		super
        (
             "gov.pr.celepar.sentinela.excecao.UsuarioSemCodigoSentinelaException"
        );
	}
}
