/*
 * Provides one shared MensagemInterface, created on first use from a configurable class, plus the
 * string keys for its messages. setTipo picks the implementation class, which is
 * MensagemProperties by default. getInstance builds that class on first use and caches it in a
 * static field, and the two static padrao methods forward to the cached instance. The instance is
 * created only while the cached field is null, so setTipo has an effect only if it runs before the
 * first successful getInstance call.
 */
package gov.pr.celepar.sentinela.mensagem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Classe para gerenciar a interface de MensagemInterface da class Mensagem
 *
 */
public class Mensagem {

	private static final Log logger = LogFactory.getLog(Mensagem.class);
	/**
	 * Cached instance. It stays null until getInstance succeeds, so a failed creation is tried
	 * again on the next call.
	 */
	private static MensagemInterface mensagem = null;
	/**
	 * Class that getInstance instantiates. It needs a public no-argument constructor for
	 * newInstance to work.
	 */
	private static Class tipo = MensagemProperties.class; 
	
	/**
	 * Each key constant holds the same text as its own name.
	 */
	public static final String MSG_USER_NAO_ATIVO = "MSG_USER_NAO_ATIVO";
	
	public static final String MSG_ERRO_RESTRICAO_HORARIO_SISTEMA = "MSG_ERRO_RESTRICAO_HORARIO_SISTEMA";
	public static final String MSG_ERRO_RESTRICAO_HORARIO_FUNCAO = "MSG_ERRO_RESTRICAO_HORARIO_FUNCAO";
	public static final String MSG_ERRO_RESTRICAO_HORARIO_GRUPO = "MSG_ERRO_RESTRICAO_HORARIO_GRUPO";
	
	public static final String MSG_ERRO_RESTRICAO_IP_SISTEMA = "MSG_ERRO_RESTRICAO_IP_SISTEMA";
	public static final String MSG_ERRO_RESTRICAO_IP_FUNCAO = "MSG_ERRO_RESTRICAO_IP_FUNCAO";
	public static final String MSG_ERRO_RESTRICAO_IP_GRUPO = "MSG_ERRO_RESTRICAO_IP_GRUPO";
	
	public static final String MSG_SEM_ACESSO_OPERACAO = "MSG_SEM_ACESSO_OPERACAO";
	
	public static final String MSG_SUCESSO_TROCA_SENHA = "MSG_SUCESSO_TROCA_SENHA";

	public static final String MSG_SENHA_ENVIADA_EMAIL = "MSG_SENHA_ENVIADA_EMAIL";
	
	public static final String MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO = "MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO";
	
	public static final String MSG_VALORES_VAZIOS_TROCA_SENHA = "MSG_VALORES_VAZIOS_TROCA_SENHA";
	public static final String MSG_SENHAS_NOVAS_DIFERENTES = "MSG_SENHAS_NOVAS_DIFERENTES";
	public static final String MSG_IMPOSSIVEL_TROCA_SENHA = "MSG_IMPOSSIVEL_TROCA_SENHA";
	
	public static final String MSG_SESSAO_EXPIRADA = "MSG_SESSAO_EXPIRADA";
	
	public static final String MSG_USUARIO_BLOQUEADO_SISTEMA = "MSG_USUARIO_BLOQUEADO_SISTEMA"; 
	public static final String MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS = "MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS";
	
	public static final String MSG_GRUPO_SEM_ACESSO_FUNCAO = "MSG_GRUPO_SEM_ACESSO_FUNCAO";
	
	public static final String MSG_USUARIO_SEM_ACESSO_FUNCAO = "MSG_USUARIO_SEM_ACESSO_FUNCAO";
	
	public static final String MSG_FUNCAO_BLOQUEADA = "MSG_FUNCAO_BLOQUEADA";
	
	public static final String MSG_TELEFONE_CAC = "MSG_TELEFONE_CAC";
	
	public static final String MSG_TELA_ESQUECI_SENHA = "MSG_TELA_ESQUECI_SENHA";
	public static final String MSG_TELA_TROCA_SENHA = "MSG_TELA_TROCA_SENHA";
	public static final String MSG_TELA_SELECIONA_PERFIL = "MSG_TELA_SELECIONA_PERFIL";
	public static final String MSG_TELA_SELECIONA_OPERACAO = "MSG_TELA_SELECIONA_OPERACAO";
	
	/**
	 * Builds a throwaway instance just to check the type, so the class must be instantiable here
	 * as well. Any instantiation error propagates as the declared Exception.
	 */
	public static void setTipo(Class<MensagemInterface> tipo) throws Exception {
		if(!(tipo.newInstance() instanceof MensagemInterface)) {
			throw new Exception("Classe deve implementar interface Mensagem!");
		}
		// Stored only. An instance that is already cached is not replaced.
		Mensagem.tipo = tipo;
	}
	
	public static MensagemInterface getInstance() {
		if(Mensagem.mensagem == null) {
			try {
				Mensagem.mensagem = (MensagemInterface)Mensagem.tipo.newInstance();
			} catch(Exception e) {
				// On failure the error is logged and getInstance returns null. The forwarding
				// methods below call straight into that result.
				logger.error("", e);
			}
		}
		return Mensagem.mensagem;
	}
	
	public static String getMessageKeyPadrao(){
		return Mensagem.getInstance().getMessageKeyPadrao();
	}
	
	public static void setMessageKeyPadrao(String padrao){
		Mensagem.getInstance().setMessageKeyPadrao(padrao);
	}
}
