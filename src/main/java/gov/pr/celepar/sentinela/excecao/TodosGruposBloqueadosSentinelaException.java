/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class TodosGruposBloqueadosSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4545351273824718933L;
	
	public TodosGruposBloqueadosSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TodosGruposBloqueadosSentinelaException");
	}
}
