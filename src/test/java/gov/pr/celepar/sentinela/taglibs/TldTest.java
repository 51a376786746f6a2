/*
 * Parses the tag library descriptor from the classpath and maps each declared tag class to its
 * attribute names. It then scans the compiled classes under Label's directory, keeping those that
 * implement Tag, and requires both class sets to be equal. For each tag class, the public
 * one-argument setters it declares, turned into property names, must equal its declared
 * attributes.
 */
package gov.pr.celepar.sentinela.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * O TLD do jar (META-INF/sentinela.tld) declara toda tag de taglibs, com um atributo por setter
 * público da classe.
 */
public class TldTest {

	@Test
	public void todaTagTemEntradaComAtributosDosSetters() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document tld = dbf.newDocumentBuilder().parse(getClass().getResourceAsStream("/META-INF/sentinela.tld"));
		assertEquals("http://www.celepar.pr.gov.br/sentinela", texto(tld.getDocumentElement(), "uri"));

		Map<String, Set<String>> atributosPorClasse = new HashMap<String, Set<String>>();
		NodeList tags = tld.getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			Set<String> atributos = new TreeSet<String>();
			NodeList nomes = tag.getElementsByTagName("attribute");
			for (int j = 0; j < nomes.getLength(); j++) {
				atributos.add(texto((Element) nomes.item(j), "name"));
			}
			// A second entry for the same class would replace the first in the map.
			atributosPorClasse.put(texto(tag, "tag-class"), atributos);
		}

		Set<String> classesTag = new TreeSet<String>();
		coletar(new File(Label.class.getResource("Label.class").toURI()).getParentFile(), "gov.pr.celepar.sentinela.taglibs", classesTag);
		assertEquals(classesTag, atributosPorClasse.keySet());
		for (String nome : classesTag) {
			Set<String> setters = new TreeSet<String>();
			// getDeclaredMethods skips inherited setters, so each attribute needs a setter
			// declared in the tag class itself; setNomeCampo becomes nomeCampo.
			for (Method m : Class.forName(nome).getDeclaredMethods()) {
				if (Modifier.isPublic(m.getModifiers()) && m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
					setters.add(Introspector.decapitalize(m.getName().substring(3)));
				}
			}
			assertEquals(nome, setters, atributosPorClasse.get(nome));
		}
	}

	/**
	 * Recurses into subdirectories, extending the package name; classes with '$' are nested and
	 * skipped.
	 */
	private static void coletar(File dir, String pacote, Set<String> classes) throws Exception {
		for (File f : dir.listFiles()) {
			String nome = f.getName();
			if (f.isDirectory()) {
				coletar(f, pacote + "." + nome, classes);
			} else if (nome.endsWith(".class") && nome.indexOf('$') < 0) {
				Class<?> c = Class.forName(pacote + "." + nome.substring(0, nome.length() - 6));
				if (Tag.class.isAssignableFrom(c)) {
					classes.add(c.getName());
				}
			}
		}
	}

	private static String texto(Element pai, String filho) {
		// getElementsByTagName searches all descendants, so this takes the first match anywhere
		// below, trimmed; it throws if there is none.
		return pai.getElementsByTagName(filho).item(0).getTextContent().trim();
	}
}
