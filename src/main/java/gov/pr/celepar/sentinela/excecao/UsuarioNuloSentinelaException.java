package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é utilizada para indicar que determinado usuário é nulo.
 */
public class UsuarioNuloSentinelaException extends SentinelaException {
  private static final long serialVersionUID = 4987065351319139383L;

  /**
   * Always built with the same message: this class's fully qualified name as a literal string.
   */
  public UsuarioNuloSentinelaException() {
    // Keep this literal in step with the package and class name if either one changes.
    super("gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException");
  }
}
