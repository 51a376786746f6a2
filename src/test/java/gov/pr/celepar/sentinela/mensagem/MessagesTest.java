/*
 * Checks the message bundle against the code in three passes. First it gathers every key the code
 * may look up (the static String fields of Mensagem, keys found by a regex in the main sources,
 * and the class names of the authentication exceptions) and asserts each is present. Then it
 * creates each class of the Sentinela exception package and asserts its message differs from the
 * default text. Last it requires every text to be a valid MessageFormat pattern and pins two
 * resolved texts.
 */
package gov.pr.celepar.sentinela.mensagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.autenticacao.jaas.exception.AutenticacaoException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Toda chave que o código procura existe em Messages.properties, e todo texto é MessageFormat
 * válido.
 */
public class MessagesTest {

	@Test
	public void chavesDoCodigoExistemETextosFormatam() throws Exception {
		Properties textos = new Properties();
		InputStream in = getClass().getResourceAsStream("Messages.properties");
		textos.load(in);
		in.close();

		Set<String> chaves = new TreeSet<String>();
		// The default key is added by hand because it is not a field of Mensagem.
		chaves.add("mensagem.padrao");
		for (Field campo : Mensagem.class.getFields()) {
			// Only static String fields count; their values are read with get(null).
			if (Modifier.isStatic(campo.getModifiers()) && campo.getType() == String.class) {
				chaves.add((String) campo.get(null));
			}
		}
		// Chaves passadas literalmente: getMessage("X") e new XxxException("MSG_..." ou "gov...").
		Pattern literal = Pattern.compile("(?:getMessage\\(\\s*\"|Exception\\(\\s*\"(?=MSG_|gov\\.))([\\w.]*\\w)\"");
		// The path is relative to the working directory, so the test must run from the project
		// root.
		for (File fonte : fontes(new File("src/main/java"), new ArrayList<File>())) {
			Matcher m = literal.matcher(new String(Files.readAllBytes(fonte.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				chaves.add(m.group(1));
			}
		}
		// Exceções de autenticação: a ClientFacade procura o nome da classe.
		for (String classe : classes(AutenticacaoException.class)) {
			chaves.add(classe);
		}
		for (String chave : chaves) {
			assertTrue("falta a chave " + chave, textos.containsKey(chave));
		}

		// Exceções do Sentinela: a chave que cada uma passa ao construtor resolve para texto próprio.
		String padrao = textos.getProperty("mensagem.padrao");
		for (String classe : classes(SentinelaException.class)) {
			// Each class in the package needs a public no-argument constructor; instanceof then
			// skips classes that are not Sentinela exceptions.
			Object excecao = Class.forName(classe).newInstance();
			if (excecao instanceof SentinelaException && !classe.endsWith(".ValidationException")) {
				assertNotEquals("sem texto: " + classe, padrao, ((Exception) excecao).getMessage());
			}
		}

		for (String chave : textos.stringPropertyNames()) {
			String texto = textos.getProperty(chave);
			// MessageFormat reads a single apostrophe as a quote; after doubled ones are removed
			// any left is flagged, so "d''água" passes and "d'água" fails.
			assertTrue("apóstrofo solto em " + chave, texto.replace("''", "").indexOf('\'') < 0);
			// Formatting with two arguments makes a malformed pattern, such as an unbalanced
			// brace, throw here.
			new MessageFormat(texto).format(new Object[] {"a", "b"});
		}
		assertEquals("Usuário ou senha incorretos.", Mensagem.getInstance().getMessage("gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException"));
		// The argument "8" fills the text's placeholder.
		assertEquals("A nova senha deve ter pelo menos 8 caracteres.", Mensagem.getInstance().getMessage(
				"gov.pr.celepar.autenticacao.jaas.exception.SenhaMenorTamanhoMinimoException", new String[] {"8"}));
	}

	/**
	 * Recursive walk that adds every .java file to the list passed in and returns that list.
	 */
	private static List<File> fontes(File dir, List<File> lista) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				fontes(f, lista);
			} else if (f.getName().endsWith(".java")) {
				lista.add(f);
			}
		}
		return lista;
	}

	/**
	 * Classes do pacote de uma classe dada (diretório de classes compiladas).
	 */
	private static List<String> classes(Class<?> exemplo) throws Exception {
		List<String> nomes = new ArrayList<String>();
		// Works only when the class is loaded from a directory; names with '$' are nested classes
		// and are skipped, and the last six characters strip ".class".
		File dir = new File(exemplo.getResource(exemplo.getSimpleName() + ".class").toURI()).getParentFile();
		for (String nome : dir.list()) {
			if (nome.endsWith(".class") && nome.indexOf('$') < 0) {
				nomes.add(exemplo.getPackage().getName() + "." + nome.substring(0, nome.length() - 6));
			}
		}
		return nomes;
	}
}
