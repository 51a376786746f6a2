/*
 * Holds the atributo entries of sentinela.xml in document order, since the digester calls
 * addAtributo once for each entry.
 */
package gov.pr.celepar.sentinela.client.digester;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista dos atributos gerais do sentinela.xml.
 */
public class Atributos {

	private List<Atributo> atributos = new ArrayList<Atributo>();

	public void addAtributo(Atributo atributo) {
		atributos.add(atributo);
	}

	public List<Atributo> getAtributos() {
		return atributos;
	}
}
