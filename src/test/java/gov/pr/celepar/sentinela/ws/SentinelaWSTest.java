package gov.pr.celepar.sentinela.ws;

import static org.junit.Assert.assertEquals;
import gov.pr.celepar.sentinela.BancoTeste;

import org.junit.Before;
import org.junit.Test;

/**
 * Consulta de dados de usuário pelo CPF, grupo e sistema.
 */
public class SentinelaWSTest {

	@Before
	public void setUp() throws Exception {
		BancoTeste.getDataSource();
		// Reload before the fixture script so every test starts from the same rows.
		BancoTeste.recarregar();
		BancoTeste.executar("dados-seg.sql");
	}

	@Test
	public void obterDadosUsuario() {
		SentinelaWS ws = new SentinelaWS();
		assertEquals("52998224725,2000000,maria@localhost", ws.obterDadosUsuario("52998224725", "2", "2"));
		// A malformed CPF gives a message, while a valid CPF without a match gives an empty
		// string.
		assertEquals("cpf inválido", ws.obterDadosUsuario("12345678900", "2", "2"));
		// admin não é do grupo 2; ana só tem o grupo 3, vinculado a outro sistema: nada volta
		assertEquals("", ws.obterDadosUsuario("11144477735", "2", "2"));
		assertEquals("", ws.obterDadosUsuario("86288366757", "3", "2"));
		assertEquals("86288366757,4000000,ana@localhost", ws.obterDadosUsuario("86288366757", "3", "1"));
	}
}
