package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.Grupo;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responsável por determinar se os requisitos de segurança para o endereço de origem estabelecidos
 * no Sentinela são atendidos.
 * 
 */
public class FiltroIP implements FiltroSeguranca {
	/** Referência ao logger. */
	private static final Log logger = LogFactory.getLog(FiltroIP.class);
	
	/**
	 * Verifica se o endereço IP se enquadra nas restrições definidas no sistema e/ou nos seus grupos
	 * para o usuário autenticado.
	 * @param request Objeto que contém a requisição do aplicativo cliente.
	 * @param login Objeto que contém informações do usuário autenticado pela aplicativo cliente.
	 * @return Uma indicação se é permitido prosseguir.
	 */
	public boolean verificaFiltro(final HttpServletRequest request, final Login login) {
		// Uses the address the container reports for the connection, so with a proxy in front, the
		// proxy's address is what gets checked.
		String ip = request.getRemoteAddr();
		
		Collection<RestricaoIPSistema> restricoesIPSistema = SistemaHospedeiro.getInstance().getRestricoesIPSistema();
		Collection<RestricaoIPGrupoSistema> restricoesIPGrupo = SistemaHospedeiro.getInstance().getRestricoesIPGrupo();
		
		// System restrictions are checked first, and only their message is added when both would
		// fail. Group restrictions are consulted only once the system rule passes.
		if (!autorizaRestricaoIPSistema(restricoesIPSistema, ip)) {
			login.addMessage(Mensagem.getInstance().getMessage("MSG_ERRO_RESTRICAO_IP_SISTEMA"), request);
			logger.debug(Mensagem.getInstance().getMessage("MSG_ERRO_RESTRICAO_IP_SISTEMA"));
			return false;
		}
		else if (!autorizaRestricaoIPGrupo(restricoesIPGrupo, ip, login)) {
			login.addMessage(Mensagem.getInstance().getMessage("MSG_ERRO_RESTRICAO_IP_GRUPO"), request);
			logger.debug(Mensagem.getInstance().getMessage("MSG_ERRO_RESTRICAO_IP_GRUPO"));
			return false;
		}
		
		return true;
	}
	
	/** 
	 * Verifica se IP remoto está autorizado para pelo menos um grupo.
	 * @param restricoesIPGrupo Coleção de restrições para grupos.
	 * @param ip IP remoto.
	 */
	private boolean autorizaRestricaoIPGrupo(final Collection<RestricaoIPGrupoSistema> restricoesIPGrupo, 
			final String ip, final Login login) {
		
		// With no group restrictions configured, every group is allowed and the user's groups are
		// not examined.
		if (restricoesIPGrupo == null || restricoesIPGrupo.isEmpty()) {
			return true;
		}
		
		// Obtém grupos a que o usuário pertence
		
		Collection<Grupo> gruposUser = login.getUsuario().getGruposAutorizados();
		// The user's groups are walked twice. The first pass marks blocked groups on the Grupo
		// objects themselves, and the second pass reads those marks back.
		Iterator<Grupo> iterator = gruposUser.iterator();
		
		// Itera pelos grupos do usuário e verifica se ele está bloqueado por IP
		// em alguma restrição para grupo.
		
		while (iterator.hasNext()) {
			Grupo grupoUsuario = iterator.next();
			boolean autorizado = false;
			
			// Verifica a restrição nos grupos
			
			for (RestricaoIPGrupoSistema restricao : restricoesIPGrupo) {
				
				// Verifica se grupo do usuário pertence a restrição
				
				for (Grupo grupoRestricao : restricao.getGrupos()) {
					
					// Grupo relevante encontrado
					
					if (grupoRestricao.getCodigo() == grupoUsuario.getCodigo()) {
						logger.debug("Restrição de grupo encontrado ...");
					
						// A group named by restrictions is blocked only when none of them matches
						// the IP. A matching restriction unblocks it.
						if (!autorizaIP(ip, restricao.getEnderecoIP())) {
							grupoUsuario.setBloqueadoIP(!autorizado);
							logger.debug("Restrição aplicável");
						}
						else {
							autorizado = true;
							grupoUsuario.setBloqueadoIP(false);
							logger.debug("Restrição de IP não aplicável");
						}
					}
				}				
			}
		}
		
		// Se NÃO encontrar nenhum grupo cujo endereço IP não esteja bloqueado 
		
		iterator = gruposUser.iterator();
		
		// Access is granted if at least one of the user's groups remains unblocked. A user with no
		// groups falls through to false.
		while (iterator.hasNext()) {
			Grupo grupoUsuario = iterator.next();
			
			if (!grupoUsuario.isBloqueadoIP()) {
				return true;
			}			
		}
		
		logger.debug("Todos os grupos do usuário bloqueados pelo endereço IP");
		return false;
	}
	
	/** 
	 * Verifica se IP remoto está autorizado.
	 * @param restricoesIPSistema Coleção de restrições para o sistema.
	 * @param ip IP remoto.
	 */
	private boolean autorizaRestricaoIPSistema(final Collection<RestricaoIPSistema> restricoesIPSistema, final String ip) {
		// Absent or empty system restrictions allow any address. Otherwise the IP must match at
		// least one rule.
		if (restricoesIPSistema == null || restricoesIPSistema.isEmpty()) {
			return true;
		}
		else {
			for (RestricaoIPSistema restricao : restricoesIPSistema) {
				if (autorizaIP(ip, restricao.getEnderecoIP())) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Método principal.
	 * @param args Lista de argumentos de execução.
	 */
	public static void main(final String[] args) {
		String masksub = "10.15.23.168/30"; 
        String iplocal = "10.15.23.168"; 

        logger.info("Validando ...");
        logger.info("IP = " + iplocal);
        logger.info("Regra = " + masksub);
        
        FiltroIP ip = new FiltroIP();
        
        logger.info("Resultado = " + ip.autorizaIP(iplocal, masksub));
	}
	
	/**
	 * Valida acesso ao IP.
	 * @param remoteip IP que está tentando acessar.
	 * @param masksub IP e máscara que formam uma regra de segurança.
	 * @return Uma indicação se o checkIP será permitido.
	 */
	public boolean autorizaIP(final String remoteip, final String masksub) {
		boolean valid = true;
		// A rule without "/n" is a single host address, as "a.b.c.d/32".
		String mask = masksub;
		String sub = "32";
		
        int index = masksub.indexOf("/");
        
        if (index > 0) {
            mask = masksub.substring(0, index);
            sub  = masksub.substring(index + 1);
        }

        int ip[] = parseIP(mask);
        int remoto[] = parseIP(remoteip);
        int mascara[] = parseMask(Integer.parseInt(sub));

        for (int i = 0; i < 4; i++) {
            int and = remoto[i] & mascara[i];

            if (and != ip[i]) {
                valid = false;
                break;
            }
        }

        return valid;
	}
	
	/**
	 * Converte um Ip para vetor de inteiros.
	 * @param enderecoIP IP em string.
	 * @return Int[] o IP parseado em vetor de inteiros.
	 */
	private int[] parseIP(final String enderecoIP) {
        // Splits on dots without checking the count or range. Fewer than four parts makes the
        // comparison loop go out of bounds, and non-numeric parts throw NumberFormatException.
        if (enderecoIP != null) {
            StringTokenizer tokenizer = new StringTokenizer(enderecoIP, ".");
            String[] partes = new String[tokenizer.countTokens()];
    		
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                partes[i] = tokenizer.nextToken();
                i++;
            }
            
            int[] transformado = new int[partes.length];
            
            for (i = 0; i < transformado.length; i++) {
                transformado[i] = Integer.parseInt(partes[i]);
            }

            return transformado;
        }

        return null;
    }
	
	/**
	 * Converte uma máscara para vetor de inteiros.
	 * @param mask_value Valor da máscara.
	 * @return Int[] a máscara parseada em vetor de inteiros.
	 */
	private int[] parseMask(final int mask_value) {
        int[] mascara = new int[4];
        
        int atual = 0;
        
        int mask_value1 = mask_value;
        
        // Fills whole 255 octets while more than 8 bits remain, then builds the last partial octet
        // from the high bits down. Example: 20 gives 255,255,240,0. Octets not reached stay 0, and
        // values of 0 or less give 0.0.0.0.
        while (mask_value1 > 0 && atual < 4) {
            // An exact 8 is handled by the bit loop below, which sums 128+64+...+1 = 255. The same
            // happens for a remainder of 8 at 16 or 24.
            if (mask_value1 > 8) {
            	mask_value1 = mask_value1 - 8;
                mascara[atual++] = 255; 
                continue;
            }
            else if (mask_value1 != 0) {
                int exp_2 = 7;
                int total = 0;
                
                while (mask_value1 > 0) {
                    total = (int)(total + Math.pow(2, exp_2));
                    mask_value1--;
                    exp_2--;
                }

                mascara[atual++] = total; 
            }
            else {
            	mascara[atual++] = 0;
            }
        }

        return mascara;
    }
}
