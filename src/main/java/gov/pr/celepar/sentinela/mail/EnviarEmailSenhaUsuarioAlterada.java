/*
 * Sends a user an HTML mail with a newly generated password and links to the systems they are
 * authorized to use. run first fills the configured password-change template with the password. It
 * then reloads the user by CPF to get the stored code and lists each authorized system, linked to
 * its first address. Finally it wraps the text in html tags and sends it through the configured
 * server. Every exception is logged and swallowed, so a thread running this gives the caller no
 * failure signal.
 */
package gov.pr.celepar.sentinela.mail;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.facade.SistemaFacade;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Envia e-mail ao usuário com a senha sorteada para sua conta no Sentinela.
 */
@Deprecated
public class EnviarEmailSenhaUsuarioAlterada  implements Runnable  {
	
	private static final Log logger = LogFactory.getLog(EnviarEmailSenhaUsuarioAlterada.class);

	/**
	 * The password goes into the mail body as plain text.
	 */
	private String senhaGerada;

	private Usuario alterado;

	public EnviarEmailSenhaUsuarioAlterada() {
	}

	public EnviarEmailSenhaUsuarioAlterada(String senhaGerada, Usuario alterado) {
		this.senhaGerada = senhaGerada;
		this.alterado = alterado;
	}

	@Override
	public void run() {
		try {
			SentinelaMail mail = new SentinelaMail();
			String emailMensagem = SistemaHospedeiro.getInstance().getParametrosSistema().getMensagemTrocaSenha();			
			// Fills marker %1 of the template with the password; see substituirFrase for how the
			// marker is matched.
			emailMensagem = mail.substituirFrase(1, emailMensagem, senhaGerada);
			SegurancaDAO segdao = DAOFactory.getDAOFactory().getSegurancaDAO();
			// The code is taken from the stored record found by CPF, not from the object that was
			// passed in.
			Usuario usuario = segdao.getUsuarioByCPF(alterado.getCpf());

			// This writes into the caller's Usuario object, so the caller sees the stored code
			// afterwards.
			alterado.setCodUsuario(usuario.getCodUsuario());
			Collection<Sistema> sistemasAut = SistemaFacade.listarSistemasAutorizadosByUsuario(alterado.getCodUsuario());
			StringBuilder sistemas = new StringBuilder();
			if (sistemasAut != null && sistemasAut.size() != 0) {
				for (Sistema sist : sistemasAut) {
					// If a system has no addresses this stays empty, and the anchor is built with
					// an empty href.
					String linkUrlOk = "";
					sist = SistemaFacade.buscarSistemaComEnderecos(sist);
					Collection<Sistema.EnderecoServidor> endsSist = sist.getEnderecos();
					if (endsSist != null && endsSist.size() > 0) {
						// usa o primeiro endereço cadastrado
						for (Sistema.EnderecoServidor end : endsSist) {
							linkUrlOk = end.getUrlServidor();
							break;
						}
					}
					sistemas.append("<p><a href=\"").append(linkUrlOk).append("\" target=\"_blank\">").append(sist.getNome())
					.append("</a></p>");
				}
			} else {
				// Used both when the lookup returns null and when it returns an empty collection.
				sistemas.append("O usuário não possui autorização de acesso a nenhum sistema");
			}
			// Substitui o marcador de sistemas pela lista
			emailMensagem = SentinelaUtil.substituirPadrao("%2", sistemas.toString(), emailMensagem);
			//Formata texto para html
			emailMensagem = SentinelaUtil.formatarTextoParaHTML(emailMensagem);
			//Acrescenta cabeçalhos de html
			emailMensagem = "<html>\r\n<body>\r\n" + emailMensagem + "</body>\r\n</html>\r\n";

			// The subject, server and sender all come from the host system parameters; only the
			// recipient comes from the user.
			mail.enviarMailHtml(SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer(), SistemaHospedeiro.getInstance().getParametrosSistema().getMailAssunto(), alterado.getEmail(),
					SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem(),emailMensagem);

		} catch (Exception e) {
			logger.error("Erro ao tentar enviar email sobre senha alterada de usuario", e);
		}
	}
}
