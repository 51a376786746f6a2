package gov.pr.celepar.sentinela.excecao;

/**
 * Esta exceção indica que o usuário não possui acesso a informações privilegiadas.
 */
public class UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException extends SentinelaException {
  private static final long serialVersionUID = 4987065351319139383L;

  /**
   * Takes no arguments. Every instance carries this class's fully qualified name as its message.
   */
  public UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException() {
    // This literal has to be edited by hand if the class is moved or renamed.
    super("gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAInformacoesPrivilegiadasSentinelaException");
  }
}
