package gov.pr.celepar.sentinela.excecao;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Esta exceção serve de abstração dentro da Sentinela para possíveis erros
 * durante o processo de validação ou processamento de uma ou mais regras de
 * negócio.
 * <p>
 * Ela utiliza um atributo, que é uma lista de exceções, para indicar as
 * possíveis inconsistências que foram validadas.
 */
public class ValidationException extends SentinelaException {
  private static final long serialVersionUID = -9199143682862179639L;
  private Collection<Exception> causas;

  public ValidationException() {
    super();
    // The list starts empty, so adicionarCausa and getQuantidadeCausas work without a prior
    // setCausas.
    causas = new ArrayList<Exception>();
  }

  public Collection<Exception> getCausas() {
    return causas;
  }

  /**
   * Replaces the whole list. Later calls to adicionarCausa add to the collection the caller passed
   * in.
   */
  public void setCausas(Collection<java.lang.Exception> causas) {
    this.causas = causas;
  }

  /**
   * Adiciona uma causa na lista de causas a serem tratadas.
   * @param causa Exceção a ser adicionada. Representa a causa.
   */
  public void adicionarCausa(Exception causa) {
    causas.add(causa);
  }

  /**
   * Retorna a quantidade de causas presentes na mensagem de exceção.
   * 
   * @return Integer Quantidade de causas.
   */
  public int getQuantidadeCausas() {
    return causas.size();
  }

  /**
   * Sobrescrita do método tradicional da classe Exception.
   * <p>
   * Percorre o array de causas, obtendo suas mensagens e as retornando. Tal
   * combinação é então juntada e retornada para quem requisitar a mensagem
   * dessa exceção.
   */
  @Override
  public String getMessage() {
    // The messages of the causes are joined in iteration order with no separator. With no causes
    // the result is an empty string.
    StringBuffer mensagem = new StringBuffer();
    for (Exception causa : causas) {
      // A cause whose message is null adds the text "null" to the result.
      mensagem.append(causa.getMessage());
    }
    return mensagem.toString();
  }
}
