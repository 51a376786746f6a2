package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Classe que representa o parâmetro de um serviço/método do Sentinela.
 *
 */
public class Parametro implements Serializable, Cloneable {

	private static final long serialVersionUID = 3333160974648701035L;
	
	private Long codSistema;
	private Long codFuncao;
	private Long codParametro;
	private String nome;
	private String valor;

	public Parametro() {
	}

	public Parametro(String nome, String valor) {
		this.nome = nome;
		this.valor = valor;
	}

	/**
	 * The primitive codes are boxed; the other constructors leave all three codes null.
	 */
	public Parametro(long codSistema, long codFuncao, long codParametro, String nome, String valor) {
		this.codSistema = codSistema;
		this.codFuncao = codFuncao;
		this.codParametro = codParametro;
		this.nome = nome;
		this.valor = valor;
	}

	public Long getCodFuncao() {
		return codFuncao;
	}

	public void setCodFuncao(Long codFuncao) {
		this.codFuncao = codFuncao;
	}

	public Long getCodParametro() {
		return codParametro;
	}

	public void setCodParametro(Long codParametro) {
		this.codParametro = codParametro;
	}

	public Long getCodSistema() {
		return codSistema;
	}

	public void setCodSistema(Long codSistema) {
		this.codSistema = codSistema;
	}

	/**
	 * @return O nome do parâmetro.
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param nome O nome do parâmetro a ser definido.
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return O valor do parâmetro.
	 */
	public String getValor() {
		return valor;
	}

	/**
	 * @param valor O valor do parâmetro a ser definido.
	 */
	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object clone() {
		Parametro clone;
		try {
			clone = (Parametro)super.clone();
		} catch (CloneNotSupportedException e) {
			clone = null;
		}
		return clone;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Parametro)) {
			return false;
		}
		Parametro p = (Parametro)obj;
		return this.getNome().equals(p.getNome())
		    && this.getValor().equals(p.getValor());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int h = nome == null ? 0 : nome.hashCode();
		return 31 * h + (valor == null ? 0 : valor.hashCode());
	}

	/**
	 * Verifica se os nomes são iguais e os valores são diferentes dos que estão sendo comparados
	 * 
	 * @param obj parâmetro a ser comparado
	 * @return <true> para o caso da descrição
	 */
	public boolean nomesIguaisValoresDiferentes(Object obj) {
		Parametro p = (Parametro)obj;
		return this.getNome().equals(p.getNome()) 
			&& !this.getValor().equals(p.getValor());
	}
	
	/**
	 * Verifica se o nome do parametro não está na lista informada
	 * @param nomeParametros lista de itens que devem ser validados no nome
	 * @return true se o nome do parametro não estiver na lista passada no parametro
	 */
	public boolean nomeDiferente(String[] nomeParametros) {
		for (int i = 0; i < nomeParametros.length; i++) {
			if (this.getNome().equals(nomeParametros[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(", codParametro=")
		.append(getCodParametro())
		.append("codFuncao=")
		.append(getCodFuncao())
		.append(", codSistema=")
		.append(getCodSistema())
		.append(", nome=")
		.append(getNome())
		.append(", valor=")
		.append(getValor());
		return s.toString();
	}
}
