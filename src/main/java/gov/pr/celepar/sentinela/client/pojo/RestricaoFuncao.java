package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.io.Serializable;

/**
 * Hour restriction bound to a Funcao; the formatted name puts the function name first.
 */
public class RestricaoFuncao extends RestricaoHora implements Serializable{

	private static final long serialVersionUID = -9161654812616009659L;

	private Funcao funcao;

	public RestricaoFuncao() {
		super();
	}

	/**
	 * @return the funcao
	 */
	public Funcao getFuncao() {
		return funcao;
	}

	/**
	 * @param funcao the funcao to set
	 */
	public void setFuncao(Funcao funcao) {
		this.funcao = funcao;
	}

	/**
	 * Devolve o nome da função junto a descrição do tipo e da hora da restrição de hora formatada para exibição.<br>
	 * Exemplo:<br>
	 * <blockquote><pre>
	 * NomeFuncao - De 08:00 a 20:00 Seg a Sex.
	 * ou
	 * NomeFuncao - Bloqueado para Dom. Sab.
	 * </pre></blockquote>
	 */
	@Override
	public String getNomeFormatadoRestricao() {
		// funcao must be set and have a name, or this throws NullPointerException. The result is
		// "NomeFuncao - " plus the parent's text.
		String str = super.getNomeFormatadoRestricao();
		StringBuilder strB = new StringBuilder(funcao.getNome());
		strB.append(" - ").append(str);
		return strB.toString();
	}

	@Override
	protected void executarValidacoes(ValidationException excecao) {
		//Não é validado aqui
		
	}

	@Override
	public SentinelaParam toSentinelaParam() {
		return null;
	}

}
