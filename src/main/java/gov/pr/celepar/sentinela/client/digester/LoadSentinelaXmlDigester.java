/*
 * Parses sentinela.xml in the constructor using Commons Digester rules. The root element becomes a
 * Config, atributos becomes an Atributos passed to setAtributos, and each atributo becomes an
 * Atributo whose XML attributes fill name and valor before addAtributo appends it. Parse errors
 * propagate out of the constructor.
 */
package gov.pr.celepar.sentinela.client.digester;

import java.io.InputStream;

import org.apache.commons.digester.Digester;

/**
 * Lê os atributos gerais do sentinela.xml:
 * <pre>
 * &lt;sentinela&gt;
 *   &lt;atributos&gt;
 *     &lt;atributo name="paginaLogin" valor="/login.jsp"/&gt;
 *   &lt;/atributos&gt;
 * &lt;/sentinela&gt;
 * </pre>
 */
public class LoadSentinelaXmlDigester {

	private Config config;

	public LoadSentinelaXmlDigester(InputStream is) throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.addObjectCreate("sentinela", Config.class);
		digester.addObjectCreate("sentinela/atributos", Atributos.class);
		digester.addSetNext("sentinela/atributos", "setAtributos");
		digester.addObjectCreate("sentinela/atributos/atributo", Atributo.class);
		digester.addSetProperties("sentinela/atributos/atributo");
		digester.addSetNext("sentinela/atributos/atributo", "addAtributo");
		config = (Config) digester.parse(is);
	}

	public Config getConfig() {
		return config;
	}
}
