package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verifica se as credenciais do usuário atual são consistentes com os requisitos de segurança
 * estabelecidos pelo sistemas e pelo Sentinela.
 *  
 */
public class FiltroUsuario implements FiltroSeguranca {
	/** Referência ao logger. */
	private static final Log logger = LogFactory.getLog(FiltroUsuario.class);
	
	/**
	 * Verifica se o acesso solicitado pelo cliente para um determinado sistema pode ser
	 * atendido quanto ao usuário/senha requisitados.
	 */
	public synchronized boolean verificaFiltro(final HttpServletRequest request, final Login login) {
		// Obtém dados do usuário
		
		UsuarioAutenticado user = login.getUsuario();
		
		// Verifica se o usuário está cadastrado e ativo
		
		if (!user.isAtivo()) {
			// Checks stop at the first failure, so only one message is added per request:
			// inactive, then blocked for the system, then blocked globally.
			login.addMessage(Mensagem.getInstance().getMessage("MSG_USER_NAO_ATIVO"), request);
			return false;
		}
		else {
			logger.debug("Usuário eh ativo!");
		}
		
		// Verifica se usuário está bloqueado para o sistema
		
		if (user.isBloqueadoSistema()) {
			login.addMessage(Mensagem.getInstance().getMessage("MSG_USUARIO_BLOQUEADO_SISTEMA"), request);
			return false;
		}
		else {
			logger.debug("Usuário não bloqueado para o sistema !");
		}

		// Verifica se usuário está bloqueado globalmente
		
		if (user.isBloqueado()) {
			// The global-block message is followed by a second message appended after a space.
			login.addMessage(Mensagem.getInstance().getMessage("MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS") 
					+ " " + Mensagem.getInstance().getMessage("MSG_TELEFONE_CAC"), request);
			return false;
		}
		else {
			logger.debug("Usuário não bloqueado para todos os sistemas!");
		}
		
		return true;
	}
}
