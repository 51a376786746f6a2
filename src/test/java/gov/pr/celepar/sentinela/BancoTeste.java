package gov.pr.celepar.sentinela;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Banco dos testes: publica o DataSource jdbc/SentinelaClientDS pelo JNDI do Jetty, como o
 * contêiner o publica para a aplicação, e recarrega os dados de teste. Local do banco pelas
 * propriedades ou variáveis SENTINELA_DB_HOST, _PORT, _NAME, _USER e _PASSWORD.
 */
public class BancoTeste {

	private static DataSource dataSource;

	public static String configuracao(String nome, String padrao) {
		// A system property takes precedence over the environment variable, and an empty value
		// falls back to the default.
		String valor = System.getProperty(nome, System.getenv(nome));
		return valor == null || valor.length() == 0 ? padrao : valor;
	}

	public static String getUrl() {
		return "jdbc:postgresql://" + configuracao("SENTINELA_DB_HOST", "127.0.0.1") + ":" + configuracao("SENTINELA_DB_PORT", "5432")
				+ "/" + configuracao("SENTINELA_DB_NAME", "sentinela_test");
	}

	public static synchronized DataSource getDataSource() throws Exception {
		// Binds only once per JVM; a second createSubcontext for an existing name would throw
		// NameAlreadyBoundException.
		if (dataSource == null) {
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setUrl(getUrl());
			ds.setUser(configuracao("SENTINELA_DB_USER", "postgres"));
			ds.setPassword(configuracao("SENTINELA_DB_PASSWORD", ""));
			// Set as system properties so that any later new InitialContext, Connector's included,
			// uses Jetty's JNDI.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
			System.setProperty(Context.URL_PKG_PREFIXES, "org.eclipse.jetty.jndi");
			Context env = new InitialContext();
			env = (Context) env.lookup("java:comp");
			env = env.createSubcontext("env").createSubcontext("jdbc");
			env.bind("SentinelaClientDS", ds);
			dataSource = ds;
		}
		return dataSource;
	}

	/**
	 * Apaga os dados de todas as tabelas e carrega os dados do exemplo (example/dados-exemplo.sql,
	 * relativo à raiz do projeto, onde os testes rodam).
	 */
	public static void recarregar() throws Exception {
		executar(new FileInputStream("example/dados-exemplo.sql"));
	}

	/**
	 * Executa um arquivo SQL do classpath dos testes.
	 */
	public static void executar(String recurso) throws Exception {
		executar(BancoTeste.class.getClassLoader().getResourceAsStream(recurso));
	}

	private static void executar(InputStream in) throws Exception {
		String sql;
		try {
			// \A makes the whole stream a single token; an empty file throws
			// NoSuchElementException.
			sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
		Connection conn = getDataSource().getConnection();
		try {
			Statement st = conn.createStatement();
			// The whole file goes in one execute, which the PostgreSQL driver accepts as several
			// statements separated by semicolons.
			st.execute(sql);
			st.close();
		} finally {
			conn.close();
		}
	}

	/**
	 * Executa o comando com os valores nos seus parâmetros (?); de uma consulta, devolve a primeira
	 * coluna da primeira linha (null sem linhas).
	 */
	public static String sql(String comando, Object... valores) throws Exception {
		Connection conn = getDataSource().getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(comando);
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			// execute returns false for update counts, and those return null.
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			// The first column is read as text whatever its SQL type.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}
}
