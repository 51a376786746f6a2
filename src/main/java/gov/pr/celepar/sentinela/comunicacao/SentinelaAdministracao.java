package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.DadosInsuficientesParaImportacaoException;
import gov.pr.celepar.sentinela.excecao.FuncaoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoGrupoException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.facade.AutenticacaoFacade;
import gov.pr.celepar.sentinela.facade.FacadeSentinela;
import gov.pr.celepar.sentinela.facade.GrupoFacade;
import gov.pr.celepar.sentinela.facade.MensagemFacade;
import gov.pr.celepar.sentinela.facade.RestricaoFacade;
import gov.pr.celepar.sentinela.facade.SistemaFacade;
import gov.pr.celepar.sentinela.facade.UsuarioFacade;
import gov.pr.celepar.sentinela.log.pojo.RegistroLogUsuario;
import gov.pr.celepar.sentinela.mail.SentinelaMail;
import gov.pr.celepar.sentinela.pojo.AuditoriaControle;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogAcesso;
import gov.pr.celepar.sentinela.pojo.LogGrupoFuncao;
import gov.pr.celepar.sentinela.pojo.LogGrupoSistema;
import gov.pr.celepar.sentinela.pojo.LogUsuarioGrupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Pojo;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentinelaAdministracao implements SentinelaAdmInterface{
	/**
	 * DAO de administração do sentinela.
	 */
	private AdministracaoDAO segurancaAdmDao = null;
	/**
	 * DAO do Sentinela.
	 */
	private SegurancaDAO segurancaDao = null;
	/**
	 * Objeto usuario.
	 */
	private UsuarioAutenticado user;
	/**
	 * Array de ids dos grupos aos quais o usuário está vinculado.
	 */
	private Long idGrupos[];
	private Sistema sistema;
	private HttpServletRequest request;
	
	private static final Log logger = LogFactory.getLog(SentinelaAdministracao.class);
	
	private SentinelaAdministracao(HttpServletRequest request){
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		segurancaAdmDao = daoFactory.getAdministracaoDAO();
		segurancaDao = daoFactory.getSegurancaDAO();
		HttpSession session = request.getSession();
		this.request = request;
		// The user is taken from the SENTINELA_LOGIN session attribute only when that login
		// reports logado. Otherwise user stays null and every operation guarded by
		// grupoTemPermissaoDeAcessoAoMetodo throws UsuarioNuloSentinelaException.
		Login login = (Login)session.getAttribute("SENTINELA_LOGIN");
		if (login != null && login.isLogado()){
			user = login.getUsuario();
			if (user == null) {
				logger.info("Informações do usuário não encontrada na sessão, algumas informações não estarão disponíveis...");
			} else {
				// The address is overwritten with this request's remote address, so operations
				// that pass user.getIpUsuario() record the current caller.
				user.setIpUsuario(request.getRemoteAddr());
			}
		} else {
			logger.info("Usuário não logado no sistema...");
		}
		
		// idGrupos and sistema are copied once from SentinelaComunicacao for the same request and
		// are not refreshed during this object's life.
		SentinelaComunicacao sentinelaInterface = (SentinelaComunicacao)SentinelaComunicacao.getInstance(request); 
		idGrupos = sentinelaInterface.getIdGrupos();
		sistema = sentinelaInterface.getSistema();
	}
	
	/**
	 * Each call builds a new instance, so session and request state are read again every time.
	 */
	public static SentinelaAdmInterface getInstance(HttpServletRequest request) {
		return new SentinelaAdministracao(request);
	}
	
	@Override
	public void desvincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			segurancaAdmDao.desvincularUsuarioGrupo(this.sistema.getCodSistema(), codGrupo, codUsuario, idGrupos, user.getCodigo(), user.getIpUsuario());
		} catch (SentinelaException e) {
			// Any SentinelaException, including the permission one, is wrapped in a plain
			// SentinelaException. Callers see the specific type only as the cause.
			logger.info(e);
			throw new SentinelaException(e);
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
	}
	/**
	 * 
	 * @param codUsuario
	 * @param codGrupo
	 * @throws SentinelaException
	 */
	@Override
	public void vincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Grupo grupo = new Grupo();
			grupo.setCodigo(codGrupo);
			Usuario usuario = new Usuario();
			usuario.setCodigo(codUsuario);
			GrupoFacade.vincular(usuario, grupo, this.user, sistema);
		} catch (SemPermissaoAoMetodoSentinelaException e) {
			logger.info(e);
			throw new SentinelaException(e);
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
	}
	
	@Override
	public void sistemaVincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException{
		try {
			if(!sistemaTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Usuario usuario = new Usuario();
			usuario.setCodigo(codUsuario);
			Grupo grupo = new Grupo();
			grupo.setCodigo(codGrupo);
			// This overload passes no acting user; the link is made on behalf of the sistema
			// alone.
			GrupoFacade.vincular(usuario, grupo, sistema);
		} catch (SemPermissaoAoMetodoSentinelaException e) {
			logger.info(e);
			throw new SentinelaException(e);
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
	}
	
	
	/**
	 * Inclui um grupo no sistema atual. 
	 * @param idGrupos Array de ids dos grupos aos quais o usuário está vinculado.
	 * @param nome Novo nome do grupo.
	 * @param descricao Nova descicao do grupo.
	 * @throws SentinelaException 
	 */
	@Override
	@Deprecated
	public void incluirGrupoVinculado(long codSistema, Long[] idGrupos, String nome, String descricao, long codGrupoManutencao, boolean grupoadm) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			segurancaAdmDao.incluirGrupoVinculado(user, sistema, idGrupos, nome, descricao, codGrupoManutencao, grupoadm);
		} catch (Exception e) {
			logger.error(e);
			throw new SentinelaException(e);
		} 
	}
	
	/**
	 * Inclui um grupo no sistema atual. 
	 * @param idGrupos Array de ids dos grupos aos quais o usuário está vinculado.
	 * @param nome Novo nome do grupo.
	 * @param descricao Nova descicao do grupo.
	 * @throws SentinelaException 
	 */
	@Override
	@Deprecated
	public void incluirGrupoVinculado(long codSistema, Long[] idGrupos, String nome, String descricao, long codGrupoManutencao, boolean grupoadm, boolean grupoModelo) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			segurancaAdmDao.incluirGrupoVinculado(user, sistema, idGrupos, nome, descricao, codGrupoManutencao, grupoadm, grupoModelo);
		} catch (SentinelaException e) {
			logger.info(e);
			throw new SentinelaException(e);
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}

	@Override
	@Deprecated
	public int incluirUsuario(long codSistema, String login, String nome, String RG, String orgaoExpedidor, String email, String CPF, String senha, boolean notificar) throws SentinelaException{
		// codSistema is not passed on, and telefone goes as null. The permission check runs inside
		// the called method under the same name, incluirUsuario, so both overloads share one
		// grant.
		return incluirUsuario(login, nome, RG, orgaoExpedidor, email, CPF, senha, null, notificar);
	}

	@Override
	public int incluirUsuario(String login, String nome, String rg, String orgaoExpedidor, String email, String cpf, String senha, String telefone, boolean notificar) throws SentinelaException{
		int newcod = -1;
		try{
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			// Se não está preenchido o cpf, nome ou login
			if (!StringUtils.isNotBlank(cpf) || !StringUtils.isNotBlank(nome) || !StringUtils.isNotBlank(login)){
				// Any blank cpf, nome or login, including null or whitespace-only, rejects the
				// call before a password is generated.
				throw new DadosInsuficientesParaImportacaoException();
			}
        	// Gera uma nova senha se nenhuma foi informada
        	if (StringUtils.isBlank(senha)) senha = AutenticacaoFacade.gerarNovaSenha();
        	// Cria o objeto com o login, senha e cpf
        	Usuario usuario = new Usuario();
			usuario.setLogin(login);
			usuario.setNome(nome);
			usuario.setIdentidade(rg);
			usuario.setOrgaoExpedidor(orgaoExpedidor);
			usuario.setEmail(email);
			usuario.setCpf(cpf);
			usuario.setSenha(senha);
			usuario.setTelefone(telefone);
			// Every failure path throws, so the initial -1 reaches the caller only if the DAO
			// itself returns it.
			newcod = segurancaAdmDao.incluirUsuario(usuario, this.user, this.sistema, notificar);
		} catch (SentinelaException se){
			// SentinelaException subtypes, such as DadosInsuficientesParaImportacaoException,
			// propagate unchanged. Only other exceptions are wrapped.
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
		return newcod;
	}

	@Override
	public int sistemaIncluirUsuario(String login, String nome, String rg, String orgaoExpedidor, String email, String cpf, String senha, String telefone, boolean notificar) throws SentinelaException{
		int newcod = -1;
		try{
			if(!sistemaTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			// Se não está preenchido o cpf, nome ou login
			if (!StringUtils.isNotBlank(cpf) || !StringUtils.isNotBlank(nome) || !StringUtils.isNotBlank(login)){
				throw new DadosInsuficientesParaImportacaoException();
			}
			// Gera uma nova senha se nenhuma foi informada
			if (StringUtils.isBlank(senha)) senha = AutenticacaoFacade.gerarNovaSenha();
			// Cria o objeto com o login, senha e cpf
			Usuario usuario = new Usuario();
			usuario.setLogin(login);
			usuario.setNome(nome);
			usuario.setIdentidade(rg);
			usuario.setOrgaoExpedidor(orgaoExpedidor);
			usuario.setEmail(email);
			usuario.setCpf(cpf);
			usuario.setSenha(senha);
			usuario.setTelefone(telefone);
			// With no logged-in user involved, the sistema acts as author and the address is taken
			// straight from the request.
			newcod = segurancaAdmDao.sistemaIncluirUsuario(usuario, this.sistema, request.getRemoteAddr(), notificar);
		} catch (SentinelaException se){
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
		return newcod;
	}
	
	/**
	 * No method permission check runs here. The message is included on behalf of the session
	 * sistema.
	 */
	@Override
	public void sistemaIncluirMensagem(Mensagem mensagem) throws Exception {
		MensagemFacade.sistemaIncluirMensagem(mensagem, this.sistema);
	}

	/**
	 * Altera o nome, RG, Orgão Expedidor, email, e/ou telefone do usuário, não sendo possível alterar o login ou a senha.
	 * @param codUsuario 
	 * @param codSistema 
	 * @param nome Novo nome do usuário.
	 * @param RG Novo RG do usuário.
	 * @param orgaoExpedidor Novo órgão expedidor do usuário.
	 * @param email Novo email do usuário.
	 * @param telefone Novo telefone do usuário.
	 * 
	 * @deprecated Utilize a operação alterarUsuario que recebe o cpf
	 */
	@Override
	@Deprecated
	public void alterarUsuario(long codUsuario, long codSistema, String nome, String RG, String orgaoExpedidor, String email, String telefone) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
			if(usuario == null){
				throw new UsuarioNaoExistenteSentinelaException();
			}
			// The stored cpf is passed so it stays unchanged. The permission check runs again in
			// the seven-argument alterarUsuario under the same method name.
			alterarUsuario(codUsuario, nome, usuario.getCpf(), RG, orgaoExpedidor, email, telefone);
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		}
	}
	
	@Override
	public void alterarUsuario(long codUsuario, String nome, String cpf, String RG, String orgaoExpedidor, String email, String telefone) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
			if(usuario == null){
				throw new UsuarioNaoExistenteSentinelaException();
			}
			// All six fields are overwritten with the arguments, so a null argument is passed on
			// as null. Login and password are not touched.
			usuario.setNome(nome);
			usuario.setIdentidade(RG);
			usuario.setEmail(email);
			usuario.setTelefone(telefone);
			usuario.setOrgaoExpedidor(orgaoExpedidor);
			usuario.setCpf(cpf); 
			segurancaAdmDao.alterarUsuario(usuario, this.user, sistema);
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}
	/**
	 * Altera a senha de acesso ao sentinela. Também altera o campo DTTROCASENHA. Caso o usuário possua email cadastrado,
	 * através deste enviará a nova senha.
	 * 
	 * @param codUsuario 
	 * @param codSistema 
	 * @param novaSenha Nova senha informada.
	 * @deprecated Utilize a operação alterarSenha com os indicadores notificar, expirar e registrarAcesso
	 * @throws UsuarioNaoExistenteSentinelaException se o usuário não existir.
	 */
	@Override
	@Deprecated
	public void alterarSenha(long codUsuario, long codSistema, String novaSenha) throws UsuarioNaoExistenteSentinelaException, Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
		if(usuario == null){
			throw new UsuarioNaoExistenteSentinelaException();
		}
		// The hash input is login followed by the new password, as in the six-argument
		// alterarSenha. This version always sets the change date to now and mails whenever an
		// email is present.
		String passCripto = Criptografia.criptografar(usuario.getLogin() + novaSenha);
		usuario.setSenha(passCripto);
		usuario.setTentativasSenhaErrada(0);
		usuario.setDataTrocaSenha(new Date());
		segurancaAdmDao.alterarUsuario(usuario, this.user, sistema);
		
		// Enviando o email
		ParametrosConfig parametros = segurancaAdmDao.recuperaParametrosConfiguracao();
		if (usuario.getEmail()!=null && !(usuario.getEmail().equals(""))){
			String emailMensagem = parametros.getMensagemCadastroUsuario();
			SentinelaMail mail = new SentinelaMail();
			// Substitui o marcador do nome pelo nome do usuário
			emailMensagem = mail.substituirFrase(1, emailMensagem, usuario.getNome());
			// Substitui o marcador do login pelo login do usuário
			emailMensagem = mail.substituirFrase(2, emailMensagem, usuario.getLogin());
			// Substitui o marcador da senha pela senha do usuário
			emailMensagem = mail.substituirFrase(3, emailMensagem, novaSenha);
			// Enviando email
			mail.enviarMailSimples(parametros.getMailServer(), parametros.getMailAssunto(), usuario.getEmail(), parametros.getMailOrigem(), emailMensagem);
		}	
	}
	
	/**
	 * Altera a senha de acesso ao sentinela. Também altera o campo DTTROCASENHA. Caso seja pedida a notificação e o
	 * usuário possua email cadastrado, através deste enviará a nova senha.
	 * 
	 * @param codUsuario 
	 * @param codSistema 
	 * 
	 * @param novaSenha Nova senha informada.
	 * @param notificar indivador se notifica ou nao o usuario da alteracao de senha
	 * @param expirar indicador se expira ou nao a nova senha.
	 * @param registrarAcesso indicador se atualiza o registro de último acesso do usuário.
	 * @throws UsuarioNaoExistenteSentinelaException se o usuário não existir.
	 */
	@Override
	public void alterarSenha(long codUsuario, long codSistema, String novaSenha, boolean notificar, boolean expirar, boolean registrarAcesso) throws UsuarioNaoExistenteSentinelaException, Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
		if(usuario == null){
			throw new UsuarioNaoExistenteSentinelaException();
		}
		// The stored value is the hash of login and password concatenated. For example, login
		// "maria" with password "abc123" hashes "mariaabc123". The same login must be used when
		// checking it later, so a later login change makes this hash stop matching.
		String passCripto = Criptografia.criptografar(usuario.getLogin() + novaSenha);
		usuario.setSenha(passCripto);
		usuario.setTentativasSenhaErrada(0);
		if (expirar) {
			// new Date(0) is the epoch, so the password reads as changed as long ago as a Date
			// allows. A current date keeps it valid from now.
			usuario.setDataTrocaSenha(new Date(0));
		} else {
			usuario.setDataTrocaSenha(new Date());
		}
		
		segurancaAdmDao.alterarUsuario(usuario, this.user, sistema);
		
		if(registrarAcesso) {
			
			SegurancaDAO segurancaB = null;
			DAOFactory daoFactory = DAOFactory.getDAOFactory();
			segurancaB = daoFactory.getSegurancaDAO();
			// A separate SegurancaDAO is taken from the factory for this update. The last access
			// is recorded for the session sistema, with the request's remote address and the
			// acting user as author.
			segurancaB.updateUltimoAcesso(this.sistema.getCodSistema(), usuario.getCodigo(), request.getRemoteAddr(), user.getCodigo());
		}
		
		// Enviando o email
		ParametrosConfig parametros = segurancaAdmDao.recuperaParametrosConfiguracao();
		if (notificar && usuario.getEmail()!=null && !(usuario.getEmail().equals(""))){
			String emailMensagem = parametros.getMensagemCadastroUsuario();
			SentinelaMail mail = new SentinelaMail();
			// Substitui o marcador do nome pelo nome do usuário
			emailMensagem = mail.substituirFrase(1, emailMensagem, usuario.getNome());
			// Substitui o marcador do login pelo login do usuário
			emailMensagem = mail.substituirFrase(2, emailMensagem, usuario.getLogin());
			// Substitui o marcador da senha pela senha do usuário
			emailMensagem = mail.substituirFrase(3, emailMensagem, novaSenha);
			// Enviando email
			mail.enviarMailSimples(parametros.getMailServer(), parametros.getMailAssunto(), usuario.getEmail(), parametros.getMailOrigem(), emailMensagem);
		}	
	}

	/**
	 * Ativa ou desativa o indicador de bloqueio de usuário no sistema.
	 * @param codUsuario identificador do usuário.
	 * @throws UsuarioNaoExistenteSentinelaException se o usuário não existir.
	 **/
	@Override
	public void bloqueioUsuarioPorSistema(long codUsuario, long codSistema, boolean indicadorBloqueio) throws UsuarioNaoExistenteSentinelaException, Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
		if(usuario == null){
			throw new UsuarioNaoExistenteSentinelaException();
		}
		// The block applies to the session sistema; the codSistema argument is not used.
		segurancaAdmDao.bloqueioUsuarioPorSistema(usuario, this.user, this.sistema, indicadorBloqueio);
	}
	
	/**
	 * Ativa ou desativa o indicador de bloqueio de usuário.
	 * Ao desbloquear, zera as tentativas de senha errada.
	 * @param codUsuario identificador do usuário.
	 * @throws UsuarioNaoExistenteSentinelaException se o usuário não existir.
	 **/
	public void bloqueioUsuario(long codUsuario, long codSistema, boolean indicadorBloqueio) throws UsuarioNaoExistenteSentinelaException, Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		Usuario usuario = segurancaDao.getUsuarioById(codUsuario);
		if(usuario == null){
			throw new UsuarioNaoExistenteSentinelaException();
		}
		usuario.setBloqueado(indicadorBloqueio);
		// Blocking keeps the failed-attempt count; only unblocking resets it to zero.
		if (!indicadorBloqueio) {
			usuario.setTentativasSenhaErrada(0);
		}
		segurancaAdmDao.alterarUsuario(usuario, this.user, sistema);
	}
	

	/**
	 * Verifica se o usuário está bloqueado no sistema.
	 * @param codUsuario identificador do usuário.
	 * @return indicador de bloqueado
	 * @throws Exception se não houver permissão ao método ou em falha na consulta.
	 **/
	public boolean isBloqueadoPorSistema(long codUsuario) throws Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		return segurancaAdmDao.isBloqueadoPorSistema(this.sistema.getCodSistema(), codUsuario);
	}
	
	/**
	 * Consulta no banco de dados usando o idGrupos se o método que fez a chamada está nos privilégios do grupo.
	 * */
	private boolean grupoTemPermissaoDeAcessoAoMetodo() throws SentinelaException, Exception{
		// The permission key is the name of the method that called this one, read from frame 1 of
		// a fresh stack trace. This must therefore be called directly from the public operation
		// being guarded. Moving the call into a helper, or renaming the operation, changes the
		// name checked against the database. Overloads share a name and so share one permission
		// entry.
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		String callerMethodName = elements[1].getMethodName();
		// A missing user, or one without privileged information, throws instead of returning
		// false. These cases surface as their own exception types before any database query runs.
		if(user == null){
			throw new UsuarioNuloSentinelaException();
		}
		if(!user.isInformacoesPrivilegiadas()){
			throw new UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException();
		}
		// idGrupos comes from the session's SentinelaComunicacao. The check is made for the
		// current sistema with those groups and the caller's method name.
		return (segurancaAdmDao.verificarPermissaoDoGrupoAoMetodo(this.sistema.getCodSistema(), idGrupos, callerMethodName));
	}
	/**
	 * Consulta no banco de dados usando o idSitema se o método que fez a chamada está nos privilégios do sistema.
	 * */
	private boolean sistemaTemPermissaoDeAcessoAoMetodo() throws Exception{
		// Same stack-frame rule as grupoTemPermissaoDeAcessoAoMetodo: frame 1 is the public
		// operation. Its name is checked against the sistema's own grants, not a user's groups, so
		// no logged-in user is needed.
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		String callerMethodName = elements[1].getMethodName();
		if(this.sistema == null){
			throw new SistemaNuloSentinelaException();
		}
		return (segurancaAdmDao.verificarPermissaoDoSistemaAoMetodo(this.sistema.getCodSistema(), callerMethodName));
	}
	
	@Override
	public SentinelaParam[] listarAlteracoesControleAuditoria(long codSistema) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		// A new SentinelaComunicacao view is taken for the same request and handed to the facade.
		SentinelaInterface si = SentinelaComunicacao.getInstance(this.request);
		Collection<AuditoriaControle> controle = FacadeSentinela.listarAlteracoesControleAuditoria(si, codSistema);
		return this.toSentinelaParam(controle);
	}

	@Override
	public SentinelaParam[] listarLogAcesso(Long codSistema, Long codUsuario, Long codGrupo, Date dataInicial, Date dataFinal, int limite) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		Collection<LogAcesso> acesso = FacadeSentinela.listarLogAcesso(codSistema, codUsuario, codGrupo, dataInicial, dataFinal, limite);
		return this.toSentinelaParam(acesso);
	}

	@Override
	public SentinelaParam[] listarLogGrupoFuncao(Long codGrupo, Long codFuncao, Long codSistema, Long codAutor, Date dataInicial, Date dataFinal, Integer limite) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		Collection<LogGrupoFuncao> logs = FacadeSentinela.listarLogGrupoFuncao(codGrupo, codFuncao, codSistema, codAutor, dataInicial, dataFinal, limite);
		return this.toSentinelaParam(logs);
	}

	@Override
	public SentinelaParam[] listarLogGrupoSistema(Long codGrupo, Long codSistema, Long codAutor, Date dataInicial, Date dataFinal, Integer limite) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		Collection<LogGrupoSistema> logs = FacadeSentinela.listarLogGrupoSistema(codGrupo, codSistema, codAutor, dataInicial, dataFinal, limite);
		return this.toSentinelaParam(logs);
	}
	

	@Override
	public SentinelaParam[] listarLogUsuarioGrupo(Long codUsuario, Long codGrupo, Long codAutor, Date dataInicial, Date dataFinal, Integer limite) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		Collection<LogUsuarioGrupo> logs = FacadeSentinela.listarLogUsuarioGrupo(codUsuario, codGrupo, codAutor, dataInicial, dataFinal, limite);
		return this.toSentinelaParam(logs);
	}

	@Override
	public SentinelaParam[] recuperarLogUsuario(String[] usuarios, String[] autores, String[] sistemas, String dataInicial, String dataFinal, String[] enderecoIp, String interfaceAcesso, String limite, String ordem) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		
		Collection<RegistroLogUsuario> logs = FacadeSentinela.recuperarLogUsuario(usuarios, autores, sistemas, dataInicial, dataFinal, enderecoIp, interfaceAcesso, limite, ordem);
		return this.toSentinelaParam(logs);
	}
	
	public SentinelaParam[] toSentinelaParam(Collection<? extends Pojo> objetos) {
		// The array is sized from the collection and filled in iteration order, so an empty
		// collection gives an empty array. The collection must not change size while this runs.
		SentinelaParam[] retorno = new SentinelaParam[objetos.size()];
		int contagem = 0;
		for (Pojo pojo : objetos) {
			retorno[contagem++] = pojo.toSentinelaParam();
		}
		
		return retorno;
	}

//	Utilize a operação alterar em vez de alterarGrupo
	@Override
	@Deprecated
	public void alterarGrupo(long codGrupo, String nome, String descricao, long codGrupoManutencao, boolean grupoadm, boolean grupoModelo, boolean grupoAtivo) throws GrupoNaoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException {
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Grupo novoGrupo = new Grupo();
			novoGrupo.setCodigo(codGrupo);
			novoGrupo.setNome(nome);
			novoGrupo.setDescricao(descricao);
			// The maintenance group is set by code alone; none of its other fields are filled.
			novoGrupo.setGrupoManutencao(new Grupo(codGrupoManutencao));
			novoGrupo.setAdministrador(grupoadm);
			novoGrupo.setGrupoModelo(grupoModelo);
			novoGrupo.setAtivo(grupoAtivo);
			segurancaAdmDao.alterarGrupo(user, novoGrupo, sistema, idGrupos);
		}catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 		
	}

//	Utilize a operação excluir em vez de excluirGrupo
	@Override
	@Deprecated
	public void excluirGrupo(long codGrupo) throws GrupoNaoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException {
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Grupo novoGrupo = new Grupo(codGrupo);
			segurancaAdmDao.excluirGrupo(user, novoGrupo, sistema, idGrupos);
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 				
	}

	@Override
	public void vincularFuncaoAGrupo(long codFuncao, long codGrupo, String operacoes) throws SemPermissaoSentinelaException, GrupoNaoExistenteSentinelaException, FuncaoNaoExistenteSentinelaException, SentinelaException {
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Grupo grupo = new Grupo(codGrupo);
			// The function is looked up within the session sistema, not across all sistemas.
			Funcao funcao = segurancaDao.getFuncaoByCodigo(sistema.getCodSistema(), codFuncao);
			segurancaAdmDao.vincularFuncaoAGrupo(user, grupo, sistema, idGrupos, funcao, operacoes);
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 				
	}

	@Override
	public void desvincularFuncaoDeGrupo(long codFuncao, long codGrupo) throws SemPermissaoSentinelaException, GrupoNaoExistenteSentinelaException, FuncaoNaoExistenteSentinelaException, SentinelaException {
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Grupo grupo = new Grupo(codGrupo);
			Funcao funcao = segurancaDao.getFuncaoByCodigo(sistema.getCodSistema(), codFuncao);
			segurancaAdmDao.desvincularFuncaoAGrupo(user, grupo, sistema, idGrupos, funcao);
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 		
	}

	@Override
	public Map<String, Collection<OperacoesFuncao>> getFuncoesByGrupo(long codGrupo) throws SentinelaException {
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			// The DAO takes an array of groups, and a single element limits the result to this
			// group.
			return segurancaDao.getFuncoesOperacoesAutorizadasByGrupo(this.sistema.getCodSistema(), new long[] {codGrupo});
		} catch (SentinelaException e) {
			logger.info(e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}
	
	public Collection<Funcao> getFuncoes(long codGrupo) throws UsuarioSemAcessoAoGrupoException, Exception {
		Collection<Funcao> funcoes = new ArrayList<Funcao>();
		Collection<FuncaoGrupoSistema> funcoesDoGrupoDoSistema = GrupoFacade.getFuncoes(new Grupo(codGrupo), this.sistema, this.user);
		for (Iterator<FuncaoGrupoSistema> iterator = funcoesDoGrupoDoSistema.iterator(); iterator.hasNext();) {
			FuncaoGrupoSistema funcaoGrupoSistema = iterator.next();
			// Only the function code is carried over into each Funcao. No stack-based method check
			// runs in this method.
			funcoes.add(new Funcao(funcaoGrupoSistema.getCodFuncao()));
		}
		return funcoes;
	}
	
	/**
	 * Ativa o bloqueio de um grupo para um determinado sistema.
	 * Um grupo bloqueado não tem acesso ao sistema.
	 * @param codGrupo
	 * @param codSistema
	 * @param indicadorBloqueio
	 * @throws Exception
	 */
	@Override
	public void bloqueioGrupoParaSistema(long codGrupo, long codSistema, boolean indicadorBloqueio) throws GrupoNaoExistenteSentinelaException, Exception{
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		if(!segurancaDao.existeGrupoSistema(codSistema, codGrupo)){
			throw new GrupoNaoExistenteSentinelaException();
		}
		segurancaAdmDao.bloqueioGrupoPorSistema(new Grupo(codGrupo), user, this.sistema, indicadorBloqueio);
	}
	
	/**
	 * Informa se o cpf indica uma usuário do grupo no sistema.
	 * @param cpf
	 * @param grupo
	 * @param sistema
	 * @return o usuário, se pertencer ao grupo no sistema; senão null
	 */
	@Override
	public Usuario sistemaGetUsuario(String cpf, Grupo grupo, Sistema sistema) throws SentinelaException{
		try {
			if(!sistemaTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			Usuario usuario = segurancaDao.getUsuarioByCPF(cpf);
			Collection<Grupo> gruposUsuario = segurancaDao.getGruposUsuario(sistema.getCodSistema(), usuario.getCodigo());
			// Membership is decided by Grupo.equals on the groups read for the sistema argument,
			// not the session sistema. null is returned when the user is not in the group.
			boolean contem = gruposUsuario.contains(grupo);
			return contem?usuario:null;
		} catch (SentinelaException se){
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}
	
	/**
	 * Lista os usuários de um grupo no sistema atual. 
	 * @param grupo
	 * @return
	 */
	@Override
	public Collection<Usuario> sistemaListarUsuariosPorGrupo(Grupo grupo) throws Exception{
		Collection<Usuario> usuarios = new ArrayList<Usuario>();
		try {
			usuarios = UsuarioFacade.sistemaListarUsuariosPorGrupo(grupo, this.sistema);
		} catch (SentinelaException e){
			logger.info(e); 
			throw e;
		} catch (Exception e) {
			logger.error("", e);
		} 
		
		return usuarios;
	}
	
	/**
	 * Recupera as restricoes de horario de um grupo.
	 * <br/><br/>
	 * @param codGrupo identificador do grupo
	 * @return as restrições de horário do grupo
	 */
	@Override
	public Collection<RestricaoHorarioSistema> getRestricoesGrupo(long codGrupo)	throws SentinelaException {
		Collection<RestricaoHorarioSistema> dados = new ArrayList<RestricaoHorarioSistema>();
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			// The current sistema is read again from SentinelaComunicacao for this request.
			// Existence is checked before the maintenance right, so an unknown group reports
			// GrupoNaoExistenteSentinelaException before the maintenance right is tested.
			SentinelaInterface comunicacao = SentinelaComunicacao.getInstance(request);
			Sistema sistemaAtual = comunicacao.getSistema();
			if (!segurancaDao.existeGrupoSistema(sistemaAtual.getCodSistema(), codGrupo)) {
				throw new GrupoNaoExistenteSentinelaException();
			}
			if (!GrupoFacade.usuarioTemPermissaoDeManutencaoAoGrupo(new Grupo(codGrupo), this.user)) {
				throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
			}
			// Restrictions are requested by group code for this.user, with the first argument left
			// null.
			dados = segurancaAdmDao.listarRestricoesGrupoByGrupos(null, new Long[]{codGrupo}, this.user);
		} catch (SentinelaException se){
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
		
		return dados;
	}
	
	@Override
	public void alterarRestricao(Restricao restricaog) throws SentinelaException{
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			RestricaoFacade.alterar(restricaog, this.user);
		} catch (SentinelaException se) {
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}
	
	@Override
	public void incluirRestricao(Restricao restricaog) throws SentinelaException {  
		try {
			if(!grupoTemPermissaoDeAcessoAoMetodo()){
				throw new SemPermissaoAoMetodoSentinelaException();
			}
			RestricaoFacade.incluirRestricaoHorario(restricaog, this.user);
		} catch (SentinelaException se) {
			logger.info(se);
			throw se;
		} catch (Exception e) {
			logger.error("", e);
			throw new SentinelaException(e);
		} 
	}
	
	@Override
	public void incluirGrupoVinculado(Grupo grupo, Sistema sistema) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		// The group is created under the session sistema first. The link to the given sistema then
		// runs on the same grupo object, so it must follow the creation.
		GrupoFacade.incluir(grupo, this.user, this.sistema);		
		SistemaFacade.vincular(grupo, sistema, this.user, this.sistema);
	}
	
	@Override
	public void alterar(Grupo grupo) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		
		GrupoFacade.alterar(grupo, this.user, this.sistema);
	}

	@Override
	public void excluir(Grupo grupo) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		
		GrupoFacade.excluir(grupo, this.user, this.sistema);
	}

	@Override
	public Long incluirMensagem(Mensagem mensagem) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		
		return MensagemFacade.incluir(mensagem, this.user, this.sistema);
	}

	@Override
	public void alterarMensagem(Mensagem mensagem) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		
		MensagemFacade.alterar(mensagem, this.user, this.sistema);
	}

	@Override
	public void excluirMensagem(Mensagem mensagem) throws Exception {
		if(!grupoTemPermissaoDeAcessoAoMetodo()){
			Exception e = new SemPermissaoAoMetodoSentinelaException();
			logger.info(e);
			throw e;
		}
		// The message is reloaded by code, so deletion receives the stored record rather than the
		// fields the caller sent.
		mensagem = MensagemFacade.obter(mensagem.getCodigo());
		MensagemFacade.excluir(mensagem, this.user, this.sistema);
	}
	
	/**
	 * No method permission check runs here. The record is returned by code alone.
	 */
	@Override
	public Mensagem obterMensagem(Long codigo) throws Exception {
		return MensagemFacade.obter(codigo);
	}
	
	/**
	 * No method permission check runs here. The count is taken for this.user and this.sistema.
	 */
	@Override
	public long contarMensagensUsuario() throws Exception {
		return MensagemFacade.contarMensagens(this.user, this.sistema);
	}

	@Override
	public Collection<Mensagem> listarPaginadoPorGrupos(Integer indicePagina, Integer qtdePorPagina) throws Exception {
		return MensagemFacade.listarPaginado(indicePagina, qtdePorPagina, this.user, this.sistema);
	}
	
	@Override
	public Collection<Mensagem> listarMensagensManutencaoPaginado(Integer indicePagina, Integer qtdePorPagina) throws Exception {
		return MensagemFacade.listarMensagensManutencaoPaginado(indicePagina, qtdePorPagina, this.user);
	}

	@Override
	public long contarMensagensManutencao() throws Exception {
		return MensagemFacade.contarMensagensManutencao(this.user);
	}
}
