/*
 * Authenticates users, changes and resets passwords, and blocks users for the host system supplied
 * by the SistemaHospedeiro singleton. Each password operation builds a fresh Subject and a
 * CallbackHandler from the Login's key values. It then loads the authentication configuration from
 * the same singleton and creates a LoginContext named by the system's acronym before calling
 * login, trocarSenha or solicitarNovaSenha on it. After a login or reset, subjectToUsuario copies
 * the Subject's principals and password credential into a user object. A reset then mails the
 * recovered password using the host system's mail parameters, while blocking goes through a DAO
 * from DAOFactory.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.autenticacao.jaas.LoginContext;
import gov.pr.celepar.autenticacao.jaas.callback.CallbackHandler;
import gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalCpf;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalEmail;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalLogin;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalNome;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgaoExpedidor;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalRg;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalSenha;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalTelefone;
import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.EmailInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.ProblemaNoEnvioDoEmailSentinelaException;
import gov.pr.celepar.sentinela.mail.SentinelaMail;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutenticacaoFacade {

  private static final Log logger = LogFactory.getLog(AutenticacaoFacade.class);

  /**
   * Valida se os dados contidos em login para um usuário ou um objeto do tipo usuário autenticado
   * existe em uma base válida.
   * 
   * @param login
   * @param securityCode
   * @return
   * @throws LoginException
   */
  public static UsuarioAutenticado autenticarUsuario(Login login, String securityCode) throws LoginException {
    // The handler gets the login's two key values plus the security code; the next overload adds
    // novaSenha as a fourth value, and both then take the same path through autenticar with the
    // host system.
    CallbackHandler callbackHandler = new CallbackHandler(login.getChave(), login.getChaveEncript(), securityCode);
    return autenticar(SistemaHospedeiro.getInstance().getSistema(), callbackHandler);
  }

  public static UsuarioAutenticado autenticarUsuario(Login login, String securityCode, String novaSenha) throws LoginException {
    CallbackHandler callbackHandler =
        new CallbackHandler(login.getChave(), login.getChaveEncript(), securityCode, novaSenha);
    return autenticar(SistemaHospedeiro.getInstance().getSistema(), callbackHandler);
  }

  /**
   * Lets callers supply a prebuilt handler, while the system is still taken from the host
   * singleton.
   */
  public static UsuarioAutenticado autenticarUsuario(CallbackHandler callbackHandler) throws LoginException {
    return autenticar(SistemaHospedeiro.getInstance().getSistema(), callbackHandler);
  }

  /**
   * Any failure other than a LoginException is only logged. Before the user object exists, that
   * returns null; afterwards it returns a partly filled user, for example one with only the CPF
   * set if the Subject has no PrincipalEmail.
   */
  private static UsuarioAutenticado autenticar(Sistema sistema, CallbackHandler callbackHandler) throws LoginException {
    LoginContext lc = null;
    Subject subject = new Subject();
    UsuarioAutenticado usuario = null;
    ConfiguracaoXml configuracao = null;
    try {
      configuracao = SistemaHospedeiro.getInstance().getConfiguracaoAutenticacao();
      lc = new LoginContext(sistema.getSigla(), subject, callbackHandler, configuracao);
      logger.info("Realizando o login de usuário na interface JAAS");

      lc.login();
      // The Subject is read back from the context after login and is the source of every field
      // copied below.
      Subject sujeito = lc.getSubject();
      usuario = new UsuarioAutenticado();
      subjectToUsuario(sujeito, usuario);

      logger.info("Dados básicos recuperados, analisando dados adicionais");
      // Each principal is stored under its getName() value, so when two principals report the same
      // name only the one the iterator returns last is kept.
      Set<Principal> creds = sujeito.getPrincipals();
      HashMap<String, Object> dadosAdicionais = new HashMap<String, Object>();
      Iterator<Principal> it = creds.iterator();
      while (it.hasNext()) {
        Principal principal = it.next();
        dadosAdicionais.put(principal.getName(), principal);
      }
      usuario.setDadosAdicionais(dadosAdicionais);
    } catch (LoginException se) {
      // Only this exact message, compared ignoring case, becomes
      // UsuarioOuSenhaIncorretosException, which is logged at info level and thrown; any other
      // LoginException is rethrown unchanged.
      if ("Login Failure: all modules ignored".equalsIgnoreCase(se.getMessage())) {
        UsuarioOuSenhaIncorretosException e = new UsuarioOuSenhaIncorretosException();
        logger.info(e);
        throw e;
      } else {
        throw se;
      }

    } catch (Exception e) {
      logger.error(e);
    }

    return usuario;
  }

  /**
   * Returns true when trocarSenha completes. A LoginException is logged with its message and
   * rethrown, and any other exception, such as a failure loading the configuration, is logged and
   * turns the result into false.
   */
  public static boolean trocarSenha(Login login, Sistema sistema, Object senhaNova, String securityCode) throws LoginException {
    boolean retorno = true;
    LoginContext lc = null;
    Subject subject = new Subject();
    ConfiguracaoXml configuracao = null;
    try {
      configuracao = SistemaHospedeiro.getInstance().getConfiguracaoAutenticacao();
      lc =
          new LoginContext(sistema.getSigla(), subject, new CallbackHandler(login.getChave(), login.getChaveEncript(),
              securityCode, senhaNova), configuracao);
      lc.trocarSenha();
    } catch (LoginException se) {
      logger.info("Problema com troca de senha. " + se.getMessage(), se);
      throw se;

    } catch (Exception e) {
      logger.error(e);
      retorno = false;
    }

    return retorno;
  }

  /**
   * Solicita uma nova senha e a envia ao email do usuário presente na base de dados da autenticação.
   * 
   * @param login
   * @param sistema
   * @param cpf
   * @return
   * @throws LoginException
   * @throws ProblemaNoEnvioDoEmailSentinelaException
   * @throws EmailInvalidoSentinelaException
   */
  public static boolean solicitarNovaSenha(Login login, Sistema sistema, String cpf) throws LoginException,
      ProblemaNoEnvioDoEmailSentinelaException, EmailInvalidoSentinelaException {
    LoginContext lc = null;
    Subject subject = new Subject();
    ConfiguracaoXml configuracao = null;

    // Nothing here is caught before the mail step, so configuration and context failures reach the
    // caller directly.
    configuracao = SistemaHospedeiro.getInstance().getConfiguracaoAutenticacao();

    lc = new LoginContext(sistema.getSigla(), subject, new CallbackHandler(login.getChave(), cpf), configuracao);
    lc.solicitarNovaSenha();

    Subject sujeito = lc.getSubject();
    UsuarioAutenticado aute = new UsuarioAutenticado();
    subjectToUsuario(sujeito, aute);

    // The user, including the password credential, is attached to the caller's Login before the
    // email check, so it stays set even when the method then throws.
    login.setUsuario(aute);

    // A null, empty or whitespace-only email ends the reset with EmailInvalidoSentinelaException,
    // and no mail is attempted.
    if (aute.getEmail() == null || aute.getEmail().trim().isEmpty()) {
      throw new EmailInvalidoSentinelaException();
    } else {
      try {
        String emailOrigem = SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem();
        String emailServer = SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer();
        String emailSubject = SistemaHospedeiro.getInstance().getParametrosSistema().getMailAssunto();
        String emailMensagem = SistemaHospedeiro.getInstance().getParametrosSistema().getMensagemTrocaSenha();

        SentinelaMail mail = new SentinelaMail();
        // The password put into the message is the one subjectToUsuario read from the Subject's
        // private credentials, not one made by gerarNovaSenha.
        emailMensagem = mail.substituirFrase(1, emailMensagem, aute.getSenha());

        mail.enviarMailSimples(emailServer, emailSubject, aute.getEmail(), emailOrigem, emailMensagem);
        return true;
      } catch (Exception e) {
        // Any failure while reading mail parameters or sending is logged and reported as
        // ProblemaNoEnvioDoEmailSentinelaException, so the original cause appears only in the log.
        logger.error(e);
        throw new ProblemaNoEnvioDoEmailSentinelaException();
      }
    }
  }

  /**
   * Stores the block through the DAO and then records a last access with the system code, the
   * user's code and the author's IP and code. The in-memory flag is set only after both calls
   * succeed. Exceptions are logged and swallowed, so the caller cannot tell whether the block was
   * stored.
   */
  public static void bloquearUsuario(Usuario usuario, UsuarioAutenticado autor, Sistema sistema) {
    SegurancaDAO segurancaB = null;
    try {
      DAOFactory daoFactory = DAOFactory.getDAOFactory();
      segurancaB = daoFactory.getSegurancaDAO();
      segurancaB.bloquearUsuario(usuario, autor, sistema);
      segurancaB.updateUltimoAcesso(sistema.getCodSistema(), usuario.getCodigo(), autor.getIpUsuario(), autor.getCodigo());
      usuario.setBloqueado(true);
      logger.info("Bloqueada a chave do usuário " + usuario.getNome());
    } catch (Exception e) {
      logger.error(e);
    }
  }

  /**
   * Método que gera uma nova senha para o usuário de forma aleatória.
   * 
   * @return
   */
  public static String gerarNovaSenha() {
    SecureRandom r = new SecureRandom();
    StringBuilder stb = new StringBuilder();
    boolean senhaAceita = false;

    // senhaAceita becomes true at the start of the first pass, so the body runs once and appends
    // exactly eight characters.
    while (!senhaAceita) {
      senhaAceita = true;
      for (int i = 0; i < 8; i++) {
        // Each position is a digit or a letter with even odds. For example, a digit 7 followed by
        // a letter from 66 yields "7B", which is lowercased to "7b" on return.
        boolean isNumber = r.nextInt(2) == 0 ? false : true;
        if (isNumber) {
          stb.append(r.nextInt(10));
        } else {
          // 65 is 'A' and nextInt(25) yields 0 to 24, so letters range from 'A' to 'Y' before
          // lowercasing.
          char c = (char) (65 + r.nextInt(25));
          stb.append(c);
        }
      }

    }

    return stb.toString().toLowerCase();
  }

  /**
   * Transforma as informações contidas em um objeto do tipo sujeito para um objeto do tipo usuário.
   * 
   * @param sujeito
   * @param usuario
   */
  private static void subjectToUsuario(Subject sujeito, Usuario usuario) {
    // Null inputs leave the user untouched. Each lookup takes the first principal of its type, so
    // a Subject lacking one type throws NoSuchElementException from next() and leaves every later
    // field unset.
    if (sujeito == null || usuario == null)
      return;
    Set<PrincipalCpf> principalCpf = sujeito.getPrincipals(PrincipalCpf.class);
    usuario.setCpf(principalCpf.iterator().next().getCpf());

    Set<PrincipalEmail> principalEmail = sujeito.getPrincipals(PrincipalEmail.class);
    usuario.setEmail(principalEmail.iterator().next().getEmail());

    Set<PrincipalNome> principalNome = sujeito.getPrincipals(PrincipalNome.class);
    usuario.setNome(principalNome.iterator().next().getNome());

    Set<PrincipalLogin> principalLogin = sujeito.getPrincipals(PrincipalLogin.class);
    usuario.setLogin(principalLogin.iterator().next().getLogin());

    Set<PrincipalTelefone> principalTelefone = sujeito.getPrincipals(PrincipalTelefone.class);
    usuario.setTelefone(principalTelefone.iterator().next().getTelefone());

    Set<PrincipalRg> principalRg = sujeito.getPrincipals(PrincipalRg.class);
    usuario.setIdentidade(principalRg.iterator().next().getRg());

    Set<PrincipalOrgaoExpedidor> principalOrgaoExpedidor = sujeito.getPrincipals(PrincipalOrgaoExpedidor.class);
    usuario.setOrgaoExpedidor(principalOrgaoExpedidor.iterator().next().getOrgaoExpedidor());

    // The password comes from private credentials rather than principals, and getSenha's result is
    // cast to String, so any other type fails with ClassCastException.
    Set<PrincipalSenha> principalSenha = sujeito.getPrivateCredentials(PrincipalSenha.class);
    usuario.setSenha((String) principalSenha.iterator().next().getSenha());

  }
}
