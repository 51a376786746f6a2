/*
 * SentinelaException subtype whose constructor joins two literals into its own fully qualified
 * class name and passes that string upward.
 */
package gov.pr.celepar.sentinela.excecao;

public class DadosInsuficientesParaImportacaoException extends SentinelaException {
	
	private static final long serialVersionUID = 2637367979346405912L;

	public DadosInsuficientesParaImportacaoException() {
		super(	"gov.pr.celepar.sentinela.excecao." +
				"DadosInsuficientesParaImportacaoException");
	}
}
