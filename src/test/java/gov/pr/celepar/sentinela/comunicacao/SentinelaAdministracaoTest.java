/*
 * Tests the administrative interface that a logged-in user gets through SessaoAdmTeste, using data
 * from dados-adm.sql. Each operation is allowed or refused by the rights the user's group has over
 * the interface's methods in system 2. Effects are checked by reading the database with sql, which
 * returns a single value as text, and log records are checked through the positions of
 * getParamAux. The session is set up again before each test.
 */
package gov.pr.celepar.sentinela.comunicacao;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.client.SessaoAdmTeste;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * Cada operação passa pelos direitos do grupo 1 (admin) aos métodos no sistema 2 (dados-adm.sql).
 */
public class SentinelaAdministracaoTest {

	/**
	 * Milliseconds in a day. The leading 24L keeps the product in long arithmetic.
	 */
	private static final long DIA = 24L * 3600 * 1000;

	@Before
	public void setUp() throws Exception {
		SessaoAdmTeste.iniciar("dados-adm.sql");
	}

	private static SentinelaAdmInterface adm(String login) throws Exception {
		// Each call opens a session for the given login on a request to /protegida.jsp.
		return SentinelaAdministracao.getInstance(SessaoAdmTeste.requisicao(login, "/protegida.jsp"));
	}

	/** acesso, autor, item e grupo de cada registro de log (posições 0, 1, 3 e 4). */
	private static String logs(SentinelaParam[] sp) {
		StringBuilder s = new StringBuilder();
		for (SentinelaParam p : sp) {
			String[] a = p.getParamAux();
			s.append("[").append(a[0]).append(",").append(a[1]).append(",").append(a[3]).append(",").append(a[4]).append("]");
		}
		return s.toString();
	}

	@Test
	public void incluiEAlteraUsuarioESenhaComLogDoUsuario() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		// The stored password is expected to be the encrypted value of login followed by password,
		// here "ana" + "segredo1".
		int cod = adm.incluirUsuario("ana", "Ana Souza", "4000000", "SSP", "ana@localhost", "12345678909", "segredo1", "4133334444", false);
		// Joins name, identity, email and password hash with '|', so one string comparison checks
		// all four fields.
		String dados = "select nomeusuario || '|' || identidadeusuario || '|' || emailusuario || '|' || senhausuario from usuario where codusuario = ?";
		assertEquals("Ana Souza|4000000|ana@localhost|" + Criptografia.criptografar("anasegredo1"), sql(dados, cod));

		// alterarUsuario takes the CPF before the RG, unlike incluirUsuario; the password hash
		// stays unchanged.
		adm.alterarUsuario(cod, "Ana Maria Souza", "12345678909", "4000001", "SSP", "ana.souza@localhost", "4133335555");
		assertEquals("Ana Maria Souza|4000001|ana.souza@localhost|" + Criptografia.criptografar("anasegredo1"), sql(dados, cod));

		adm.alterarSenha(cod, 2L, "outra123", false, false, false);
		// After the change the hash is the encryption of login followed by the new password, "ana"
		// + "outra123".
		assertEquals("Ana Maria Souza|4000001|ana.souza@localhost|" + Criptografia.criptografar("anaoutra123"), sql(dados, cod));

		// inclusão, alteração e troca de senha, por admin no sistema 2
		SentinelaParam[] log = adm.recuperarLogUsuario(new String[] {String.valueOf(cod)}, null, null, null, null, null, null, "0", "asc");
		// One record each for the inclusion, the change and the password change.
		assertEquals(3, log.length);
		for (SentinelaParam p : log) {
			assertEquals("1", p.getParamAux()[0]);
			assertEquals("2", p.getParamAux()[4]);
			assertEquals(String.valueOf(cod), p.getParamAux()[5]);
		}
		// a data final inclui as alterações feitas ao longo desse dia
		String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// Both date bounds are today in dd/MM/yyyy, and all three records from earlier today still
		// count.
		assertEquals(3, adm.recuperarLogUsuario(new String[] {String.valueOf(cod)}, null, null, hoje, hoje, null, null, "0", "asc").length);
	}

	@Test
	public void incluiAlteraVinculaEExcluiGrupoComLogs() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		Grupo grupo = new Grupo();
		grupo.setNome("Suporte");
		grupo.setDescricao("Suporte do sistema");
		grupo.setGrupoManutencao(new Grupo(1L));
		// Creates the group and links it to system 2 in the same call; the test reads its
		// generated code back by name.
		adm.incluirGrupoVinculado(grupo, new Sistema(2L));
		Long cod = Long.valueOf(sql("select codgrupo from grupo where nomegrupo = 'Suporte'"));
		assertEquals("1", sql("select count(*) from gruposistema where codsistema = 2 and codgrupo = ?", cod));

		Grupo alterado = new Grupo(cod, "Suporte");
		alterado.setDescricao("Suporte técnico");
		alterado.setGrupoManutencao(new Grupo(1L));
		adm.alterar(alterado);
		assertEquals("Suporte técnico", sql("select descrgrupo from grupo where codgrupo = ?", cod));

		adm.vincularUsuarioGrupo(2L, cod);
		assertEquals("1", sql("select count(*) from usuariogrupo where codusuario = 2 and codgrupo = ?", cod));

		// Exactly one record is expected for each link, written by the user of group 1.
		assertEquals("[true,1,2," + cod + "]", logs(adm.listarLogUsuarioGrupo(2L, cod, null, null, null, 0)));
		assertEquals("[true,1,2," + cod + "]", logs(adm.listarLogGrupoSistema(cod, 2L, null, null, null, 0)));

		adm.excluir(new Grupo(cod));
		assertEquals("0", sql("select count(*) from grupo where codgrupo = ?", cod));
		// Deleting the group also removes its user links.
		assertEquals("0", sql("select count(*) from usuariogrupo where codgrupo = ?", cod));
	}

	@Test
	public void vinculaEDesvinculaFuncaoDoGrupoComLog() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		// Each row becomes function code followed by its operations, sorted by code, e.g. "2IC".
		String operacoes = "select string_agg(codfuncao || operacoesgrupo, ',' order by codfuncao) from funcaogruposistema where codsistema = 2 and codgrupo = 2";
		// função 2 já vinculada com C: altera para IC; função 4 (operação relevante C) é incluída
		adm.vincularFuncaoAGrupo(2L, 2L, "IC");
		// The link to function 2 is updated rather than duplicated; function 4 is a new row.
		adm.vincularFuncaoAGrupo(4L, 2L, "C");
		assertEquals("1C,2IC,4C", sql(operacoes));

		adm.desvincularFuncaoDeGrupo(4L, 2L);
		// Unlinking removes only the row for function 4.
		assertEquals("1C,2IC", sql(operacoes));

		// do mais recente ao mais antigo
		assertEquals("[false,1,4,2][true,1,4,2][true,1,2,2]", logs(adm.listarLogGrupoFuncao(2L, null, 2L, null, null, null, 0)));
	}

	/**
	 * Builds a weekday-only window in minutes of the day; for example, 480–1080.
	 */
	private static RestricaoHora hora(int inicio, int fim) {
		RestricaoHora h = new RestricaoHora();
		h.setHoraInicio(inicio);
		h.setHoraFim(fim);
		h.setDiaNormal(true);
		h.setSabado(false);
		h.setDomingo(false);
		return h;
	}

	@Test
	public void incluiEAlteraRestricaoDeHorario() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		RestricaoHorarioGrupo restricao = new RestricaoHorarioGrupo();
		restricao.setSistema(new Sistema(2L));
		restricao.setGrupo(new Grupo(2L));
		restricao.setDataInicio(new Date());
		restricao.getHoras().add(hora(480, 1080));
		adm.incluirRestricao(restricao);
		String horas = "select string_agg(r.codrestricao || ':' || horainicio || '-' || horafim || ':' || h.ativo, ',') from restricaogrupo r, restricaohorario h "
				+ "where r.codrestricao = h.codrestricao and r.codgrupo = 2 and h.tipo = 2 and h.codsistema = 2";
		// The test reads back the new restriction's code; only one restriction of tipo 2 is
		// expected here.
		String cod = sql("select codrestricao from restricaohorario where tipo = 2");
		// The query formats each row as code:start-end:active.
		assertEquals(cod + ":480-1080:true", sql(horas));

		restricao.setCodRestricao(Long.valueOf(cod));
		restricao.getHoras().clear();
		restricao.getHoras().add(hora(600, 720));
		restricao.setAtivo(false);
		// The change replaces the hours and deactivates the restriction while keeping its code, so
		// still only one row matches.
		adm.alterarRestricao(restricao);
		assertEquals(cod + ":600-720:false", sql(horas));
	}

	@Test
	public void incluiListaContaEExcluiMensagens() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		Mensagem mensagem = new Mensagem();
		mensagem.setNome("Aviso");
		mensagem.setMensagem("Manutenção às 18h");
		mensagem.setDataInicial(new Date(System.currentTimeMillis() - DIA));
		// Valid from a day before to a day after now, so the message is current while the test
		// runs.
		mensagem.setDataFinal(new Date(System.currentTimeMillis() + DIA));
		mensagem.setGrupoManutencao(new Grupo(1L));
		mensagem.setSistemas(Collections.singletonList(new Sistema(2L)));
		mensagem.setGrupos(Collections.singletonList(new Grupo(1L)));
		Long cod = adm.incluirMensagem(mensagem);

		// The count covers messages for the session user's groups; the new message targets group
		// 1, the admin's group.
		assertEquals(1L, adm.contarMensagensUsuario());
		// Reads page 1 with up to 10 items; the new message is expected first.
		Mensagem lida = adm.listarPaginadoPorGrupos(1, 10).iterator().next();
		assertEquals(cod, lida.getCodigo());
		assertEquals("Aviso", lida.getNome());
		assertEquals("Manutenção às 18h", adm.obterMensagem(cod).getMensagem());

		adm.excluirMensagem(new Mensagem(cod));
		// After deletion the count returns to zero and the row is gone from the table.
		assertEquals(0L, adm.contarMensagensUsuario());
		assertEquals("0", sql("select count(*) from mensagem where idmensagem = ?", cod));
	}

	@Test
	public void logDeAcessoEControleDeAuditoria() throws Exception {
		SentinelaAdmInterface adm = adm("admin");
		SentinelaParam[] acessos = adm.listarLogAcesso(2L, 1L, null, null, null, 0);
		// The setup already holds exactly one access record for /protegida.jsp.
		assertEquals(1, acessos.length);
		assertEquals("/protegida.jsp", acessos[0].getNome());
		String[] a = acessos[0].getParamAux();
		assertEquals("true,2,1", a[0] + "," + a[2] + "," + a[3]);

		SentinelaParam[] controle = adm.listarAlteracoesControleAuditoria(2L);
		assertEquals(1, controle.length);
		String[] c = controle[0].getParamAux();
		// The audit control list is checked with the same positions as the access log.
		assertEquals("true,2,1", c[0] + "," + c[2] + "," + c[3]);
	}

	@Test
	public void recusaSemDireitoAoMetodoOuSemInformacoesPrivilegiadas() throws Exception {
		// Removing every method right makes the next call fail the method-permission check before
		// anything is written.
		sql("delete from metodogruposistema");
		try {
			adm("admin").incluirUsuario("ana", "Ana Souza", "4000000", "SSP", "ana@localhost", "12345678909", "segredo1", null, false);
			fail();
		} catch (SemPermissaoAoMetodoSentinelaException e) {
			// The refused inclusion leaves no user row behind.
			assertEquals("0", sql("select count(*) from usuario where loginusuario = 'ana'"));
		}
		try {
			// The second user passes the method check but is refused the privileged log listing.
			adm("maria").listarLogAcesso(2L, null, null, null, null, 0);
			fail();
		} catch (UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException e) {
		}
	}
}
