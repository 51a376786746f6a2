/*
 * Checked SentinelaException subclass; its no-argument constructor passes a fixed message key,
 * resolved into message text on construction.
 */
package gov.pr.celepar.sentinela.excecao;

public class NomeGrupoNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 5134777810591960690L;

	public NomeGrupoNuloSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao.NomeGrupoNuloSentinelaException");
	}
}
