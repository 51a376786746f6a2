package gov.pr.celepar.sentinela.dao.postgres;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.dao.TransferenciaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;

import org.junit.Before;
import org.junit.Test;

/**
 * Transferência das exceções de um sistema: o script que as recria e a cópia para outro sistema.
 */
public class PSQLTransferenciaDAOTest {

	@Before
	public void setUp() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
	}

	@Test
	public void excecaoSemDescricaoVoltaPeloScriptECopiadaParaOutroSistema() throws Exception {
		TransferenciaDAO dao = DAOFactory.getDAOFactory().getTransferenciaDAO();
		Long cod = Long.valueOf(sql("select codexcecao from excecao where nomeexcecao = ?", "/excecao.jsp"));
		sql("update excecao set descexcecao = null where codexcecao = ?", cod);

		// o script recria a exceção com a descrição nula, não com o texto 'null'
		String script = null;
		for (String insert : dao.getScriptExcecoes(2L)) {
			if (insert.contains("'/excecao.jsp'")) {
				script = insert;
			}
		}
		sql("delete from excecao where codexcecao = ?", cod);
		sql(script);
		assertEquals("1", sql("select count(*) from excecao where codexcecao = ? and descexcecao is null", cod));

		// a exceção do sistema 2 é copiada para o sistema 1
		dao.setExcecoesDestino(1L, new Long[] {cod});
		assertEquals("1", sql("select count(*) from excecao where codsistema = 1 and nomeexcecao = ? and descexcecao is null", "/excecao.jsp"));
	}
}
