package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;
import gov.pr.celepar.sentinela.pojo.Grupo;

/**
 * Hour restriction bound to a Grupo; the formatted name puts the group name first.
 */
public class RestricaoGrupo extends RestricaoHora {

	private static final long serialVersionUID = 6903024892883118026L;

	private Grupo grupo;

	public RestricaoGrupo() {
		super();
	}

	/**
	 * @return the grupo
	 */
	public Grupo getGrupo() {
		return grupo;
	}

	/**
	 * @param grupo the grupo to set
	 */
	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	/**
	 * Devolve o nome do grupo junto a descrição do tipo e da hora da restrição de hora formatada para exibição.<br>
	 * Exemplo:<br>
	 * <blockquote><pre>
	 * NomeGrupo - De 08:00 a 20:00 Seg a Sex.
	 * ou
	 * NomeGrupo - Bloqueado para Dom. Sab.
	 * </pre></blockquote>
	 */
	@Override
	public String getNomeFormatadoRestricao() {
		// grupo must be set and have a name, or this throws NullPointerException. The result is
		// "NomeGrupo - " plus the parent's text.
		String str = super.getNomeFormatadoRestricao();
		StringBuilder strB = new StringBuilder(grupo.getNome());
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
