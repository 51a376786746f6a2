/*
 * A serializable, cloneable bean for one function of a system, with its parent, parameters, menu
 * order, flags and operations. Equality and hashCode use only codFuncao, while compareTo orders by
 * ordemMenu alone, so two functions with the same menu order compare as 0 even when equals says
 * they differ. The deprecated code and name fields shadow the linked sistema and funcaoPai
 * objects: their getters fall back to the linked object when the field is empty, and their setters
 * also write into the linked object when one is set.
 */
package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.pojo.Sistema;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class Funcao implements Serializable, Cloneable, Comparable<Funcao> {
	private static final long serialVersionUID = 6068160974648701035L;
	
	/** Sistema ao qual esta função pertence. */
	private Sistema sistema;
	
	/**
	 * Filled by setSistema from the linked system; read first by getCodSistema, which falls back
	 * to sistema only while this field is null.
	 */
	@Deprecated
	private Long codSistema;

	/** Nome do sistema ao qual esta função pertence. */
	@Deprecated
	private String nomeSistema;
	
	/** Identificador da função. */
	private Long codFuncao;
	
	/** Função pai. */
	private Funcao funcaoPai;
	
	/**
	 * Read first by getCodFuncaoPai, which uses funcaoPai's code only while this field is null.
	 */
	@Deprecated
	private Long codFuncaoPai; 
	
	/** 
	 * Uma indicação se qualquer usuário pode ter acesso a função. 
	 */
	private Boolean publica;
	/** Nome/Descrição da função. */
	private String nome;
	/** URL relativa da função. */
	private String url;
	/** Lista de parâmetros. */
	private Collection<Parametro> parametros;
	/** Descrição adicional da função. */
	private String descricao;
	/** Ordem de exibição na lista de menus. */
	private int ordemMenu;
	/** Indica se função está bloqueada. */
	private Boolean bloqueio;
	/** Informa se a função não é gerenciada. */
	private Boolean funcaoGenerica;
	/** Indica se a função representa uma junção de menus */
	private Boolean juncaoMenu;
	
	/** Indica se o log da função está ativo. */
	private Boolean logAtivo;
	
	/** Nível da função na hierarquia. */
	private Integer nivel;
	
	/** Indica se a função é liberada pelo grupo. */
	private Boolean direitoGrupo;

	/** Operações do grupo na função do sistema. */
	private String operacoesGrupo;
	
	/** Indica se esta função é uma função auxiliar para o sistema em questão. */
	private Boolean auxiliar;
	
	/** Operações relevantes da função. */
	private String operacoesRelevantes;
	
	/**
	 * Unboxes logAtivo, so it throws NullPointerException while the field is null; getLogAtivo
	 * returns the raw Boolean instead.
	 */
	public boolean isLogAtivo() {
		return logAtivo;
	}

	public void setLogAtivo(final boolean logAtivo) {
		this.logAtivo = logAtivo;
	}

	/**
	 * @deprecated Usar getFuncaoGenerica
	 * @return Uma indicação se a função é genérica
	 */
	@Deprecated
	public boolean isGenerica() {
		// Unboxes funcaoGenerica and throws NullPointerException when it was never set.
		return this.funcaoGenerica;
	}
	
	/**
	 * @deprecated Usar setFuncaoGenerica
	 * @param generica a generica
	 */
	@Deprecated
	public void setGenerica(final boolean generica) {
		this.funcaoGenerica = generica;
	}
	
	public Funcao() {
	}
	
	public Funcao(final Long codFuncao) {
		this.codFuncao = codFuncao;
	}
	
	public Funcao(final Long codFuncao, final String nome) {
		this.codFuncao = codFuncao;
		this.nome = nome;
	}
	
	public Sistema getSistema() {
		return sistema;
	}

	public void setSistema(final Sistema sistema) {
		this.sistema = sistema;
		// Copies the system code into codSistema, so a null argument throws NullPointerException
		// here.
		this.codSistema = sistema.getCodSistema();
	}

	/**
	 * Prefixes three dots per hierarchy level, then a space and the name; for nivel 2 and nome
	 * "Menu" the result is "...... Menu", and a null nivel gives " Menu".
	 */
	public String getNomeFormatadoTabular() {
		StringBuilder s = new StringBuilder();
		if (nivel != null) {
			for (int i=0; i<nivel; i++) {
				s.append("...");
			}
		}
		s.append(" ").append(this.nome);
		return s.toString();
	}
	
	/**
	 * Returns the raw Boolean, which is null until a block flag is set.
	 */
	public Boolean isBloqueado() {
		return this.bloqueio;
	}
	
	public Boolean getBloqueio() {
		return this.isBloqueado();
	}
	
	public void setBloqueio(final Boolean bloqueio) {
		this.bloqueio = bloqueio;
	}
	
	/**
	 * BooleanUtils.isTrue maps a null juncaoMenu to false; this reads the same field as
	 * getJuncaoMenu.
	 */
	public boolean isJuncaoMenus() {
		return BooleanUtils.isTrue(this.juncaoMenu);
	}
	
	public void setJuncaoMenus(final Boolean juncaoMenus) {
		this.juncaoMenu = juncaoMenus;
	}
	
	public Long getCodFuncao() {
		return codFuncao;
	}

	public void setCodFuncao(final Long codFuncao) {
		this.codFuncao = codFuncao;
	}
	
	public boolean isAuxiliar() {
		return BooleanUtils.isTrue(this.auxiliar);
	}

	public void setAuxiliar(final boolean fechada) {
		this.auxiliar = fechada;
	}
	
	@Deprecated
	public Long getCodFuncaoPai() {
		// The deprecated field wins; the parent object's code is used only when the field is null.
		Long ret = this.codFuncaoPai;
		if (ret == null && this.funcaoPai != null) {
			ret = this.funcaoPai.getCodFuncao();
		}
		return ret;
	}

	@Deprecated
	public void setCodFuncaoPai(final Long codFuncaoPai) {
		this.codFuncaoPai = codFuncaoPai;
		// Also renames the linked parent's code, and since equals and hashCode use codFuncao, this
		// changes how that parent object compares.
		if (this.funcaoPai != null) {
			this.funcaoPai.setCodFuncao(codFuncaoPai);
		}
	}

	@Deprecated
	public Long getCodSistema() {
		// Returns codSistema when set, otherwise the linked system's code, otherwise null.
		Long ret = this.codSistema;
		if (ret == null && this.sistema != null) {
			ret = this.sistema.getCodSistema(); 
		}
		return ret;
	}
	
	@Deprecated
	public void setCodSistema(final Long codSistema) {
		// Writes through to the linked system, so every holder of that Sistema sees the new code.
		this.codSistema = codSistema;
		if (this.sistema != null) {
			this.sistema.setCodSistema(codSistema);
		}
	}
	
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(final String descricao) {
		this.descricao = descricao;
	}

	public Funcao getFuncaoPai() {
		return funcaoPai;
	}

	public void setFuncaoPai(final Funcao funcaoPai) {
		this.funcaoPai = funcaoPai;		
	}
	
	public String getNome() {
		return nome;
	}

	public void setNome(final String nome) {
		this.nome = nome;
	}
	
	@Deprecated
	public void setBloqueada(final boolean bloqueada) {
		this.bloqueio = bloqueada;
	}
	
	@Deprecated
	public boolean isBloqueada() {
		// Unboxes bloqueio and throws NullPointerException when it is null.
		return this.bloqueio;
	}

	/**
	 * Defaults to 0 when never set, so unset functions sort together at the start of compareTo
	 * order.
	 */
	public int getOrdemMenu() {
		return ordemMenu;
	}

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public void setOrdemMenu(final Integer ordemMenu) {
		this.ordemMenu = ordemMenu;
	}

	@Deprecated
	public Boolean getPublica() {
		return publica;
	}
	
	/**
	 * Same value as getPublica; it may be null, so callers must not unbox it blindly.
	 */
	public Boolean isPublica() {
		return publica;
	}

	public void setPublica(final Boolean publica) {
		this.publica = publica;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public Collection<Parametro> getParametros() {
		return parametros;
	}

	public void setParametros(final Collection<Parametro> parametros) {
		this.parametros = parametros;
	}

	public Boolean getFuncaoGenerica() {
		return funcaoGenerica;
	}

	public void setFuncaoGenerica(final Boolean generica) {
		this.funcaoGenerica = generica;
	}

	public Integer getNivel() {
		return nivel;
	}

	public void setNivel(final Integer nivel) {
		this.nivel = nivel;
	}

	public String getOperacoesGrupo() {
		return operacoesGrupo;
	}

	public void setOperacoesGrupo(final String operacoesGrupo) {
		// Stores the operation letters with repeated characters removed, so getOperacoesGrupo
		// never returns duplicates.
		this.operacoesGrupo = removeRepetidos(operacoesGrupo);
	}

	/**
	 * Keeps the first occurrence of each character in order and drops later ones,
	 * case-sensitively; for "LALIE" it yields "LAIE", and null stays null.
	 */
	private String removeRepetidos(final String x) {
		if (x == null) {
			return x;
		}
		StringBuffer z = new StringBuffer("");
		for (int i=0; i < x.length(); i++) {
			char c = x.charAt(i);
			if(z.toString().contains(Character.toString(c)) == false)  {
				z.append(c);
			}
		}
	    return z.toString();	
	}
	
	public Boolean getDireitoGrupo() {
		return direitoGrupo;
	}

	public void setDireitoGrupo(final Boolean direitoGrupo) {
		this.direitoGrupo = direitoGrupo;
	}

	public Boolean getJuncaoMenu() {
		return juncaoMenu;
	}

	public void setJuncaoMenu(final Boolean juncaoMenu) {
		this.juncaoMenu = juncaoMenu;
	}

	@Deprecated
	public String getNomeSistema() {
		// StringUtils.isEmpty treats both null and "" as empty, so an empty stored name also falls
		// back to the linked system's name.
		String ret = this.nomeSistema;
		if (StringUtils.isEmpty(ret) && this.sistema != null) {
			ret = this.sistema.getNome();
		}
		return ret;
	}

	@Deprecated
	public void setNomeSistema(String nomeSistema) {
		this.nomeSistema = nomeSistema;
		if (this.sistema != null) {
			// Also renames the linked Sistema object itself, not just this function's copy.
			this.sistema.setNome(nomeSistema);
		}
	}

	public void setOperacoesRelevantes(final String operacoes) {
		this.operacoesRelevantes = operacoes;
	}
	
	public String getOperacoesRelevantes() {
		return this.operacoesRelevantes;
	}

	public Boolean getLogAtivo() {
		return logAtivo;
	}

	public void setLogAtivo(final Boolean logAtivo) {
		this.logAtivo = logAtivo;
	}

	@Override
	public Funcao clone() {
		try {
			Funcao clone = (Funcao) super.clone();
			return clone;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		// Prefers codes from the linked sistema and funcaoPai objects, and falls back to the
		// deprecated getters only when those objects are null.
		StringBuilder s = new StringBuilder();
		Long codSistema = null;
		if (this.sistema != null) {
			codSistema = this.sistema.getCodSistema();
		}
		else {
			codSistema = this.getCodSistema();
		}
		
		Long codFuncaoPai = null;
		if (this.funcaoPai != null) {
			codFuncaoPai = this.funcaoPai.getCodFuncao();
		}
		else {
			codFuncaoPai = this.getCodFuncaoPai();
		}
		
		s.append("codFuncao=").append(this.getCodFuncao());
		s.append(", codSistema=").append(codSistema);
		s.append(", nome=").append(this.getNome());
		s.append(", codFuncaoPai=").append(codFuncaoPai);
		return s.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Identity is codFuncao alone; two functions whose codes are both null are equal, and
		// instanceof lets subclasses compare equal too.
		if (this == obj)
			return true;		
		if (obj == null)
			return false;
		if (!(obj instanceof Funcao))
			return false;
		
		final Funcao other = (Funcao) obj;
		
		if (codFuncao == null) {
			if (other.getCodFuncao() != null)
				return false;
		} 
		else if (!codFuncao.equals(other.getCodFuncao()))
			return false;
		
		return true;
	}
	
	@Override
	public int compareTo(final Funcao o) {
		// Ascending by ordemMenu only; a null argument throws NullPointerException.
		if (this.getOrdemMenu() < o.getOrdemMenu()) {
			return -1;
		}
		else  if (this.getOrdemMenu() > o.getOrdemMenu()) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Returns true at the first given parameter that this function's parameter collection
	 * contains, by Parametro's equals; an empty argument gives false, and a null getParametros
	 * throws once any parameter is checked.
	 */
	public boolean compararParametros(final Collection<Parametro> parametros) {
		// Verifica se algum dos parâmetros informados pertence à função
		Iterator<Parametro> itr = parametros.iterator();
		Parametro parametro = null;
		boolean ehIgual = false;
		
		while (itr.hasNext()) {
			parametro = itr.next();
			
			ehIgual = this.getParametros().contains(parametro);
			
			if(ehIgual) return ehIgual;
		}
		return ehIgual;	
	}
	
	@Override
	public int hashCode() {
		// Matches equals by hashing only codFuncao; a null code hashes to 71 * 1 + 0 = 71.
		final int prime = 71;
		int result = 1;
		result = prime * result + ((this.codFuncao == null) ? 0 : this.codFuncao.hashCode());
		
		return result;
	}
}
