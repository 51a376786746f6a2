package gov.pr.celepar.sentinela.client.pojo;

/**
 * Faixa de horário de uma restrição de sistema.
 */
public class RestricaoSistema extends RestricaoHora {

	/**
	 * Adds no fields; the range data all come from RestricaoHora.
	 */
	private static final long serialVersionUID = -2468417290530946381L;

}
