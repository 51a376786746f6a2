package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é utilizada para indicar que determinado usuário não tem acesso ao sistema.
 */
public class UsuarioSemAcessoAoSistemaException extends SentinelaException {
  private static final long serialVersionUID = -9160508221007033027L;

  /**
   * Takes no arguments. The message is fixed to this class's fully qualified name.
   */
  public UsuarioSemAcessoAoSistemaException() {
    // This string has to be edited by hand if the class is moved or renamed.
    super("gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoSistemaException");
  }
}
