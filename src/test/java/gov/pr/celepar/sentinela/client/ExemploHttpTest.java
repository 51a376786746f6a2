package gov.pr.celepar.sentinela.client;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.autenticacao.jaas.exception.UsuarioNaoPodeSerRecuperado;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;
import gov.pr.celepar.autenticacao.jaas.exception.VigenciaDeSenhaUltrapassadaException;
import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * A aplicação de exemplo (example/ e stubs/web) num Jetty embutido em
 * http://localhost:8080/exemplo, com o DataSource do jetty-env.xml no banco de teste, pedida por
 * HTTP como um navegador: as tarefas do SegurancaFilter pelas páginas do exemplo.
 */
public class ExemploHttpTest {

	/**
	 * This is a classpath resource served through SENTINELA_REQUEST_IMAGE. Only the status and
	 * content type are checked.
	 */
	private static final String PNG_MODULO = "/gov/pr/celepar/autenticacao/jaas/module/JDBCLoginModule.png";
	/**
	 * Installed as the JVM default, so HttpURLConnection keeps the session cookie between pedir
	 * calls, as a browser would. preparar empties it for each test.
	 */
	private static final CookieManager cookies = new CookieManager();
	private static Server servidor;
	private static int porta;
	/**
	 * Every pedir call sets these, and the caller reads them right after.
	 */
	private int status;
	private String tipo;

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoTeste.getDataSource();
		// These are set before start so the webapp's DataSource points at the test database.
		System.setProperty("sentinela.db.url", BancoTeste.getUrl());
		System.setProperty("sentinela.db.user", BancoTeste.configuracao("SENTINELA_DB_USER", "postgres"));
		System.setProperty("sentinela.db.password", BancoTeste.configuracao("SENTINELA_DB_PASSWORD", ""));
		CookieHandler.setDefault(cookies);
		servidor = new Server();
		ServerConnector conector = new ServerConnector(servidor);
		conector.setHost("localhost");
		// Uses 8080 if it is free, otherwise any free port (0). The actual port is read after
		// start, and preparar registers it for system 2.
		conector.setPort(livre(8080) ? 8080 : 0);
		servidor.addConnector(conector);
		WebAppContext app = new WebAppContext() {
			// Como no jetty:run, /WEB-INF/classes são as classes compiladas (o web.xml acha ali o TLD).
			@Override
			public Resource getResource(String caminho) throws MalformedURLException {
				String classes = "/WEB-INF/classes/";
				return caminho.startsWith(classes) ? Resource.newResource(new File("target/classes", caminho.substring(classes.length())))
						: super.getResource(caminho);
			}
		};
		app.setContextPath("/exemplo");
		// Each path is looked up in example first, then in stubs/web.
		app.setBaseResource(new ResourceCollection(new String[] {"example", "stubs/web"}));
		// The webapp uses the test classpath's classes, so it shares Criptografia, Mensagem and
		// the JDBC driver with the test.
		app.setParentLoaderPriority(true);
		// EnvConfiguration and PlusConfiguration read jetty-env.xml and bind the DataSource.
		// AnnotationConfiguration picks up annotated classes.
		app.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), new MetaInfConfiguration(),
				new FragmentConfiguration(), new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration(),
				new JettyWebXmlConfiguration()});
		servidor.setHandler(app);
		servidor.start();
		porta = conector.getLocalPort();
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.stop();
	}

	/**
	 * Dados do exemplo a cada teste, e-mail pelo GreenMail local, um navegador novo. Em outra porta
	 * que não a 8080, o sistema 2 ganha também esse endereço.
	 */
	@Before
	public void preparar() throws Exception {
		BancoTeste.recarregar();
		sql("update sentinelaparametros set mailserver = '127.0.0.1'");
		if (porta != 8080) {
			sql("insert into enderecoservidor (codsistema, urlservidor) values (2, ?)", "http://localhost:" + porta + "/exemplo");
		}
		// Clearing the cookies drops any session from the previous test.
		cookies.getCookieStore().removeAll();
	}

	@Test
	public void semLoginLoginRecusadoEAceitoFuncoesELogoff() throws Exception {
		// Sem login: a página protegida cai no login como sessão expirada; pública, exceção, imagem,
		// script do menu e o serviço de consulta (com direito ao método) passam.
		String pagina = pedir("/protegida.jsp");
		// The CHAVE_ENCRIPT field identifies the login page.
		assertTrue(pagina.contains("name=\"CHAVE_ENCRIPT\"") && pagina.contains(texto("MSG_SESSAO_EXPIRADA")));
		assertTrue(pedir("/publica.jsp").contains("<h1>Página pública</h1>"));
		assertTrue(pedir("/excecao.jsp").contains("<h1>Página sem controle</h1>"));
		pedir("/login.jsp?SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=" + PNG_MODULO);
		assertEquals(200 + " image/png", status + " " + tipo);
		pedir("/js/coolmenus4.js");
		assertEquals(200, status);
		// The body lists CPF, RG and e-mail separated by commas.
		assertEquals("52998224725,2000000,maria@localhost", pedir("/consultaUsuario?cpf=52998224725&codGrupo=2&codSistema=2"));

		assertTrue(entrar("maria", "errada").contains(texto(UsuarioOuSenhaIncorretosException.class.getName())));
		assertTrue(entrar("", "segredo1").contains(texto(UsuarioOuSenhaIncorretosException.class.getName())));

		// Login, seleção do perfil e a página inicial com as tags
		pagina = entrarComPerfil("maria", "segredo1", "2");
		assertTrue(pagina.contains("<b id=\"usuario\">Maria da Silva</b>"));
		assertTrue(pagina.contains("oCMenu.makeMenu('_2','_1','Protegida','http://localhost:" + porta + "/exemplo/protegida.jsp');"));
		assertTrue(pagina.contains("IMAGEM=icone1.png"));
		assertTrue(pagina.contains("Bem-vindo ao exemplo do Sentinela."));

		// Função do grupo, com o caminho no menu; função de outro grupo recusada na página de erro
		assertTrue(pedir("/protegida.jsp").contains("Caminho: Cadastros > Protegida"));
		pagina = pedir("/relatorio.jsp?acao=listar");
		assertTrue(pagina.contains("<h1>Acesso recusado</h1>") && pagina.contains(texto("MSG_GRUPO_SEM_ACESSO_FUNCAO")));

		// Logoff returns the login page, and the next protected request is treated as an expired
		// session.
		assertTrue(pedir("/home.jsp?SENTINELA=SENTINELA_REQUEST_LOGOFF").contains("name=\"CHAVE_ENCRIPT\""));
		assertTrue(pedir("/home.jsp").contains(texto("MSG_SESSAO_EXPIRADA")));
	}

	@Test
	public void trocaDeSenhaLogadoENoLoginComSenhaVencida() throws Exception {
		entrarComPerfil("admin", "admin123", "1");
		assertTrue(pedir("/relatorio.jsp?acao=listar").contains("Caminho: Cadastros > Relatório"));
		// pela ação padrão da tag (./), volta à página pós-login
		String pagina = pedir("/", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD", "SENHA_ATUAL", "admin123", "NEW_SENHA", "Bom4troca",
				"NEW_SENHA_CONF", "Bom4troca");
		assertTrue(pagina.contains(texto("MSG_SUCESSO_TROCA_SENHA")) && pagina.contains("Bem-vindo ao exemplo do Sentinela."));
		pedir("/home.jsp?SENTINELA=SENTINELA_REQUEST_LOGOFF");
		// After the change, the old password is refused.
		assertTrue(entrar("admin", "admin123").contains(texto(UsuarioOuSenhaIncorretosException.class.getName())));
		// o último acesso é o do login anterior
		assertTrue(Pattern.compile("Último acesso: \\d\\d/\\d\\d/\\d{4}").matcher(entrarComPerfil("admin", "Bom4troca", "1")).find());

		// Clearing the cookies drops admin's session before paulo logs in.
		cookies.getCookieStore().removeAll();
		// In the test data, paulo's password has already expired.
		assertTrue(entrar("paulo", "segredo1").contains(texto(VigenciaDeSenhaUltrapassadaException.class.getName())));
		// o link da tela de login só abre a tela; enviada com um campo vazio, a mensagem
		pagina = pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "", "CHAVE_ENCRIPT", "");
		assertTrue(pagina.contains("name=\"NEW_SENHA\"") && !pagina.contains(texto("MSG_VALORES_VAZIOS_TROCA_SENHA")));
		pagina = pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "paulo", "SENHA_ATUAL", "segredo1",
				"NEW_SENHA", "", "NEW_SENHA_CONF", "");
		assertTrue(pagina.contains(texto("MSG_VALORES_VAZIOS_TROCA_SENHA")));
		pagina = pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "paulo", "SENHA_ATUAL", "segredo1",
				"NEW_SENHA", "Firme5novo", "NEW_SENHA_CONF", "Firme5novo");
		assertTrue(pagina.contains(texto("MSG_SUCESSO_TROCA_SENHA")));
		assertTrue(entrarComPerfil("paulo", "Firme5novo", "2").contains("<b id=\"usuario\">Paulo Vencido</b>"));
	}

	@Test
	public void senhaEsquecidaChegaPorEmail() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// o link da tela de login só abre a tela; enviada com o CPF vazio, a mensagem
			String naoRecuperado = texto(UsuarioNaoPodeSerRecuperado.class.getName());
			String pagina = pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", "", "CHAVE_ENCRIPT", "");
			assertTrue(pagina.contains("name=\"CPF\"") && !pagina.contains(naoRecuperado));
			assertTrue(pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", "maria", "CPF", "").contains(naoRecuperado));
			pagina = pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", "maria", "CPF", "52998224725");
			assertTrue(pagina.contains(texto("MSG_SENHA_ENVIADA_EMAIL")));
			// Waits up to 5 s for one message to reach GreenMail.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage recebida = smtp.getReceivedMessages()[0];
			assertEquals("maria@localhost", recebida.getAllRecipients()[0].toString());
			// mensagemtrocasenha is not changed here, so the text comes from the test data's own
			// template.
			Matcher senha = Pattern.compile("Sua nova senha do Sentinela: (\\S+)").matcher(GreenMailUtil.getBody(recebida));
			assertTrue(senha.find());
			// a senha enviada entra, mas tem de ser trocada
			assertTrue(entrar("maria", senha.group(1)).contains(texto(VigenciaDeSenhaUltrapassadaException.class.getName())));
		} finally {
			smtp.stop();
		}
	}

	/**
	 * Login pelo formulário da tag: o código de segurança vem do script da página, e a senha vai
	 * como md5(código + md5(login + senha)).
	 */
	private String entrar(String login, String senha) throws Exception {
		// The code is read from a new GET of the login page in the same session, just before
		// posting.
		Matcher codigo = Pattern.compile("var code = \"([^\"]*)\"").matcher(pedir("/login.jsp"));
		assertTrue(codigo.find());
		return pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOGIN", "CHAVE", login, "CHAVE_ENCRIPT",
				Criptografia.criptografar(codigo.group(1) + Criptografia.criptografar(login + senha)));
	}

	private String entrarComPerfil(String login, String senha, String grupo) throws Exception {
		// The group's option must be offered. Otherwise the profile post would select nothing.
		assertTrue(entrar(login, senha).contains("<option value=\"" + grupo + "\">"));
		return pedir("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_SELECT_PROFILE", "GRUPO_SELECIONADO", grupo);
	}

	/**
	 * GET, ou POST dos pares nome, valor dados; guarda o status e o tipo da resposta.
	 */
	private String pedir(String caminho, String... campos) throws Exception {
		HttpURLConnection conexao = (HttpURLConnection) new URL("http://localhost:" + porta + "/exemplo" + caminho).openConnection();
		// Fields make the request a POST. They must come in name, value pairs, and only the values
		// are URL-encoded.
		if (campos.length > 0) {
			StringBuilder corpo = new StringBuilder();
			for (int i = 0; i < campos.length; i += 2) {
				corpo.append(i == 0 ? "" : "&").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
			}
			conexao.setDoOutput(true);
			conexao.getOutputStream().write(corpo.toString().getBytes("UTF-8"));
		}
		status = conexao.getResponseCode();
		tipo = conexao.getContentType();
		// For 4xx and 5xx, getInputStream throws, so the body is read from the error stream.
		InputStream in = status < 400 ? conexao.getInputStream() : conexao.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8, which the accented page text relies on.
		return out.toString("UTF-8");
	}

	/**
	 * Expected texts come from the same Mensagem bundle the application uses, so the assertions
	 * follow the bundle.
	 */
	private static String texto(String chave) {
		return Mensagem.getInstance().getMessage(chave);
	}


	/**
	 * A port counts as free if a ServerSocket can bind to it. Any failure counts as taken.
	 */
	private static boolean livre(int porta) {
		try {
			new ServerSocket(porta).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
