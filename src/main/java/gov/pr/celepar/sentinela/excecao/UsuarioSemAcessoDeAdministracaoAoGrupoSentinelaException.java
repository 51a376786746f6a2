package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é lançada quando acontece uma tentativa de ligar a um grupo um usuário que não tenha
 * o status de 'Administrador'.
 */
public class UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException extends SentinelaException {
  private static final long serialVersionUID = 3890988388642066510L;

  /**
   * The plain form passes only the message string, this class's fully qualified name.
   */
  public UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException() {
    super("gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException");
  }

  /**
   * Uses the same message string as the plain constructor and passes the caller's parametros array
   * up as well.
   */
  public UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException(String[] parametros) {
	super("gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException", parametros);
}
}
