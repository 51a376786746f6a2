package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é lançada quando acontece uma tentativa de acessar algum grupo do qual o usuário não
 * esta vinculado.
 */
public class UsuarioSemAcessoAoGrupoException extends SentinelaException {
  private static final long serialVersionUID = -5687572841483338556L;

  /**
   * Takes no arguments. The message is fixed to this class's fully qualified name.
   */
  public UsuarioSemAcessoAoGrupoException() {
    // This literal has to follow any rename or move of the class.
    super("gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoGrupoException");
  }
}
