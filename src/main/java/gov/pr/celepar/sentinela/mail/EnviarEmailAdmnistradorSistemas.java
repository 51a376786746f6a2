package gov.pr.celepar.sentinela.mail;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.facade.SistemaFacade;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Envia e-mail para administrador(es) de sistema(s) que contém links 
 * quebrados no cadastro.
 * Verifica sistemas que possuem pelo menos um link quebrado, envia 
 * email para administrador (quando diferentes, envia mais que um email).
 */
@Deprecated
public class EnviarEmailAdmnistradorSistemas  implements Runnable  {
	
	private static final Log logger = LogFactory.getLog(EnviarEmailAdmnistradorSistemas.class);

	private Usuario usuario;

	public EnviarEmailAdmnistradorSistemas() {
	}

	public EnviarEmailAdmnistradorSistemas(Usuario alterado) {
		this.usuario = alterado;
	}

	@Override
	public void run() {
		try {
			SentinelaMail mail = new SentinelaMail();
			// Throws NullPointerException inside the try if built with the no-argument
			// constructor, since usuario stays null; the outer catch only logs it.
			Collection<Sistema> sistemasAut = SistemaFacade.listarSistemasAutorizadosByUsuario(usuario.getCodUsuario());
			if (sistemasAut != null && sistemasAut.size() > 0) {
				// aqui texto do corpo do email para o administrador
				StringBuilder msg;

				// prepara inicialmente todas variaveis que somente serão trocadas
				// dentro do loop
				msg = new StringBuilder("<p>Caro administrador {adm}");
				// The template is built once; {adm} and {sis} are replaced on a per-system copy,
				// so the shared text keeps its markers across iterations.
				msg.append(", foi identificado link(s) quebrado(s) no cadastro de url do sistema {sis}")
				.append(",<br/>no qual você se encontra como administrador.</p>")
				.append("<p>Pedimos que as correções sejam feitas para minimizar cadastros desatualizados no Sentinela Administrador.</p>")
				.append("<p>Contamos com sua compreensão e colaboração e antecipadamente lhe agradecemos.</p>")
				.append("<p>Equipe SENTINELA.</p>")
				.append("<p>A seguir os links com problemas:</p>");
				// Offset is taken before any replacement and stays valid because {adm} is the
				// first marker and each copy starts from the unmodified template.
				int indexAdm = msg.indexOf("{adm}");
				for (Sistema sist : sistemasAut) {
					// The listed systems lack addresses; each is reloaded, costing one lookup per
					// authorized system.
					sist = SistemaFacade.buscarSistemaComEnderecos(sist);
					
					Collection<Sistema.EnderecoServidor> endsSist = sist.getEnderecos();
					StringBuilder linkQueb = new StringBuilder(1000);
					if (endsSist != null && endsSist.size() > 0) {
						for (Sistema.EnderecoServidor end : endsSist) {
							// Each address is probed over the network, so run time grows with the
							// number of addresses.
							if (!SentinelaUtil.existsUrl(end.getUrlServidor())) {
								linkQueb.append("<p>Link não retornado: ").append(end.getUrlServidor()).append("</p>");
							}
						}
					}
					// finalmente se houver mensagens envia o email
					if (linkQueb.length() > 0) {
						// complementa msg geral e para cada administrador envia
						// email
						try {
							// A null responsible user throws here; the inner catch logs it and
							// moves on to the next system.
							Usuario adm = sist.getResponsavel();
							StringBuilder msgAdm = new StringBuilder(msg.toString());
							// Five is the length of "{adm}".
							msgAdm.replace(indexAdm, indexAdm + 5, adm.getNome());
							// substitui marcador de nome do sistema com link quebrado
							int indexSis = msgAdm.indexOf("{sis}");
							// {sis} is searched after the name is inserted, because that insertion
							// shifts every later offset.
							msgAdm.replace(indexSis, indexSis + 5, sist.getNomeFormatado());
							// insere lista de links quebrados em mensagem
							linkQueb.insert(0, msgAdm.toString());
							// Formata texto para html
							linkQueb = new StringBuilder(SentinelaUtil.formatarTextoParaHTML(linkQueb.toString()));
							// Acrescenta cabeçalhos de html
							linkQueb.insert(0, "<html>\r\n<body>\r\n").append("</body>\r\n</html>\r\n");

							// One email per system with broken links, so an administrator of
							// several such systems gets several emails.
							mail.enviarMailHtml(SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer(), "Foi identificado link quebrado no cadastro do sistema " + sist.getSigla(),
									sist.getResponsavel().getEmail(), SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem(), linkQueb.toString());
						} catch (Exception eee) {
							logger.error("Erro na montagem de email de aviso para adm de sistema sentinela", eee);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure before or outside the per-system loop ends the whole run, and only a log
			// entry remains.
			logger.error("Erro ao tentar enviar email sobre senha alterada de usuario", e);
		}
	}
}
