/*
 * Looks up a resource by name relative to this class through Class.getResource, and throws
 * SentinelaException instead of returning null when nothing is found.
 */
package gov.pr.celepar.sentinela.client.imagem;

import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.net.URL;

public class SentinelaImagem {
	public static URL getURL (String resourceName) throws SentinelaException {
		URL url = SentinelaImagem.class.getResource(resourceName);
		if (url == null) {
			throw new SentinelaException("O recurso '"+resourceName+"' não foi encontrado");
		}
		return url;
	}
}
