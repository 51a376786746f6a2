package gov.pr.celepar.sentinela.client.digester;

/**
 * Um atributo geral do sentinela.xml: nome e valor.
 */
public class Atributo {

	/**
	 * Filled by the digester from the XML attributes name and valor; either stays null if absent.
	 */
	private String name;
	private String valor;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
