/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to this class's fully qualified name.
 */
package gov.pr.celepar.sentinela.excecao;

/**
 * Informa que não foram encontrados registros
 */
public class NenhumRegistroEncontradoException extends SentinelaException {
	private static final long serialVersionUID = -4248774862973054668L;

	public NenhumRegistroEncontradoException() {
        super("gov.pr.celepar.sentinela.excecao.NenhumRegistroEncontradoException");
    }
}
