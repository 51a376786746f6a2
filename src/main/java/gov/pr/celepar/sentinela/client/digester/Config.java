/*
 * Root object for sentinela.xml; atributos starts empty, so a file without an atributos element
 * still yields a list.
 */
package gov.pr.celepar.sentinela.client.digester;

/**
 * Raiz do sentinela.xml lida pelo LoadSentinelaXmlDigester.
 */
public class Config {

	private Atributos atributos = new Atributos();

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}
}
