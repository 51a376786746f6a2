package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção é utilizada quando um usuário não está vinculado ao menos a um grupo do sistema.
 */
public class UsuarioNaoVinculadoAGrupoSentinelaException extends SentinelaException {
  /**
   * This class shares its serialVersionUID value with UsuarioNuloSentinelaException. Each class is
   * serialized under its own name, so the shared number has no effect between them.
   */
  private static final long serialVersionUID = 1058636691121341395L;

  public UsuarioNaoVinculadoAGrupoSentinelaException() {
    // The message passed up is this class's own fully qualified name. Moving or renaming the class
    // does not update this literal.
    super("gov.pr.celepar.sentinela.excecao.UsuarioNaoVinculadoAGrupoSentinelaException");
  }
}
