/*
 * Tests the message facade on a reloaded database with a message fixture, acting through system 2.
 * One test checks which valid messages are listed for the system alone and for a user with a
 * group; the other walks through each refusal of incluir, then a successful insert read back, two
 * refused deletions and a final deletion. nova builds a message that passes every check, and each
 * refusal case changes one field of a fresh copy; recusa turns the outcome into the exception
 * class, or null on success.
 */
package gov.pr.celepar.sentinela.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataAtualSentinelaException;
import gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataInicialSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemNomeVazioSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemTextoVaziaSentinelaException;
import gov.pr.celepar.sentinela.excecao.NenhumSistemaOuGrupoSelecionadoSentinelaException;
import gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosGruposSentinelaException;
import gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeNomeDaMensagemInvalidoSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;

public class MensagemFacadeTest {

	/**
	 * Milliseconds in one day, used to move dates by whole days.
	 */
	private static final long DIA = 24L * 60 * 60 * 1000;

	/**
	 * Its code is set in setup; nova puts this same object into each message it builds.
	 */
	private final Sistema sistema = new Sistema();

	@Before
	public void carregar() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		BancoTeste.executar("dados-msgfilt.sql");
		sistema.setCodSistema(2L);
	}

	@Test
	public void listarMensagensValidasDoSistemaEDosGruposDoUsuario() throws Exception {
		// Lists compare in order, so the facade must return the system's messages in this exact
		// sequence when there is no user.
		assertEquals(Arrays.asList(2L, 1L, 20L), codigos(MensagemFacade.listarMensagensValidas(sistema, null)));

		UsuarioAutenticado maria = usuario(2L);
		maria.setGruposAutorizados(new ArrayList<Grupo>(Arrays.asList(new Grupo(2L))));
		// Giving Maria group 2 adds message 6 at the head of the same list.
		assertEquals(Arrays.asList(6L, 2L, 1L, 20L), codigos(MensagemFacade.listarMensagensValidas(sistema, maria)));
	}

	@Test
	public void recusasDaInclusaoAlteracaoEExclusao() throws Exception {
		UsuarioAutenticado admin = usuario(1L);
		UsuarioAutenticado maria = usuario(2L);

		assertEquals(MensagemNulaSentinelaException.class, recusa(null, admin));
		Mensagem m = nova();
		// A name of a single space counts as empty.
		m.setNome(" ");
		assertEquals(MensagemNomeVazioSentinelaException.class, recusa(m, admin));
		// 128 characters is over the allowed name length.
		m.setNome(StringUtils.repeat("n", 128));
		assertEquals(TamanhoDeNomeDaMensagemInvalidoSentinelaException.class, recusa(m, admin));
		m = nova();
		m.setMensagem("");
		assertEquals(MensagemTextoVaziaSentinelaException.class, recusa(m, admin));
		m = nova();
		// The end is one day before the start.
		m.setDataFinal(new Date(m.getDataInicial().getTime() - DIA));
		assertEquals(DataFinalMenorQueDataInicialSentinelaException.class, recusa(m, admin));
		// Start now three days ago and end yesterday: the end follows the start but is before
		// today, so the other date check fires.
		m.setDataInicial(new Date(System.currentTimeMillis() - 3 * DIA));
		assertEquals(DataFinalMenorQueDataAtualSentinelaException.class, recusa(m, admin));
		m = nova();
		// A null system list together with an empty group list counts as nothing selected.
		m.setSistemas(null);
		m.setGrupos(new ArrayList<Grupo>());
		assertEquals(NenhumSistemaOuGrupoSelecionadoSentinelaException.class, recusa(m, admin));
		m = nova();
		Sistema sen = new Sistema();
		sen.setCodSistema(1L);
		// An author acting through system 2 may not target system 1.
		m.setSistemas(Arrays.asList(sen));
		assertEquals(ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException.class, recusa(m, admin));
		// maria não mantém grupos: não inclui para o grupo 2 nem exclui mensagem dele.
		assertEquals(ProibidaInclusaoMensagemEmOutrosGruposSentinelaException.class, recusa(nova(), maria));

		// incluir returns the new code used for the reads that follow.
		Long codigo = MensagemFacade.incluir(nova(), admin, sistema);
		Mensagem gravada = MensagemFacade.obter(codigo);
		assertEquals(Arrays.asList(new Grupo(2L)), new ArrayList<Grupo>(gravada.getGrupos()));
		assertEquals(Long.valueOf(1L), gravada.getUsuarioCadastro().getCodUsuario());
		try {
			// Only this exception class is caught, so fail() and any other exception still end the
			// test.
			MensagemFacade.excluir(gravada, maria, sistema);
			fail("exclusão por quem não mantém o grupo");
		} catch (ProibidaInclusaoMensagemEmOutrosGruposSentinelaException e) {
			// esperado
		}
		// a mensagem 1 é só do sistema 2, sem grupos: quem entrou pelo sistema 1 não a exclui
		Sistema outro = new Sistema();
		outro.setCodSistema(1L);
		try {
			MensagemFacade.excluir(MensagemFacade.obter(1L), maria, outro);
			fail("exclusão de mensagem de outro sistema");
		} catch (ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException e) {
			// esperado
		}
		// The admin who created it can delete it; obter then returns null.
		MensagemFacade.excluir(gravada, admin, sistema);
		assertNull(MensagemFacade.obter(codigo));
	}

	/**
	 * Returns null when incluir accepts the message, which then is stored, so an unexpected
	 * success shows as a mismatch against the expected class.
	 */
	private Class<?> recusa(Mensagem mensagem, UsuarioAutenticado autor) {
		try {
			MensagemFacade.incluir(mensagem, autor, sistema);
			return null;
		} catch (Exception e) {
			return e.getClass();
		}
	}

	/** Mensagem válida para o sistema 2 e o grupo 2, de hoje a amanhã. */
	private Mensagem nova() {
		Mensagem m = new Mensagem();
		m.setNome("Aviso");
		m.setMensagem("Texto do aviso");
		// Start now and end a day later, so both date checks pass.
		m.setDataInicial(new Date());
		m.setDataFinal(new Date(System.currentTimeMillis() + DIA));
		m.setSistemas(new ArrayList<Sistema>(Arrays.asList(sistema)));
		m.setGrupos(new ArrayList<Grupo>(Arrays.asList(new Grupo(2L))));
		return m;
	}

	/**
	 * Only the user code is set; groups stay unset unless a test sets them.
	 */
	private static UsuarioAutenticado usuario(long codigo) {
		UsuarioAutenticado u = new UsuarioAutenticado();
		u.setCodUsuario(codigo);
		return u;
	}

	/**
	 * Keeps the facade's order, since callers compare lists.
	 */
	private static List<Long> codigos(Collection<Mensagem> mensagens) {
		List<Long> codigos = new ArrayList<Long>();
		for (Mensagem m : mensagens) {
			codigos.add(m.getCodigo());
		}
		return codigos;
	}
}
