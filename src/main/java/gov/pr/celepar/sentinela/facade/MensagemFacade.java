package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;

public class MensagemFacade {
	public static Collection<Mensagem> listarMensagensValidas(Sistema sistema, UsuarioAutenticado usuario) throws Exception { throw new UnsupportedOperationException(); }
	public static void sistemaIncluirMensagem(Mensagem mensagem, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static Long incluir(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static void alterar(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static void excluir(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static Mensagem obter(Long codigo) throws Exception { throw new UnsupportedOperationException(); }
	public static long contarMensagens(UsuarioAutenticado autor, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static Collection<Mensagem> listarPaginado(Integer pagina, Integer quantidade, UsuarioAutenticado autor, Sistema sistema) throws Exception { throw new UnsupportedOperationException(); }
	public static Collection<Mensagem> listarMensagensManutencaoPaginado(Integer pagina, Integer quantidade, UsuarioAutenticado autor) throws Exception { throw new UnsupportedOperationException(); }
	public static long contarMensagensManutencao(UsuarioAutenticado autor) throws Exception { throw new UnsupportedOperationException(); }
}
