/*
 * Answers a user lookup by CPF, group code and system code with comma-separated text holding CPF,
 * identity and email, or with a short Portuguese message when an input check fails.
 */
package gov.pr.celepar.sentinela.ws;

import gov.pr.celepar.sentinela.facade.ConsultasFacade;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import org.apache.log4j.Logger;

public class SentinelaWS {

	private static Logger log = Logger.getLogger(SentinelaWS.class);

	public SentinelaWS() {
	}

	public String obterDadosUsuario(String cpf, String codGrupo, String codSistema) {
		Usuario usr = new Usuario();
		usr.setCpf(cpf);
		StringBuilder sb = new StringBuilder();
		// The checks run in order, so only the first failing check's message is returned.
		if (!usr.validaCpf()) {
			sb.append("cpf inválido");
		} else if (codGrupo == null) {
			sb.append("código grupo não informado");
		} else if(codSistema==null){
			sb.append("código sistema não informado");
		}else {
			Grupo grupo = new Grupo(new Long(codGrupo));
			Sistema sistema = new Sistema(new Long(codSistema));
			// If the lookup throws, the error is logged and an empty string is returned.
			try {
				Usuario usuario = ConsultasFacade.obterUsuarioByCpfWS(cpf, grupo, sistema);
				sb.append(usuario.getCpf()).append(",").append(usuario.getIdentidade()).append(",").append(
																											usuario.getEmail());
			} catch (Exception e) {
				log.error(e);
			}
		}

		return sb.toString();
	}

}
