/*
 * Models an access group: its name, description, maintaining group, flags, user limit, linked
 * systems and linked functions, with validation and copying. Identity rests on codigo alone, and
 * equals, hashCode and toString all use it. Several older getter and setter names are kept as
 * aliases that forward to the current ones. executarValidacoes records every broken rule in the
 * given exception rather than stopping at the first. copy takes over another group's state and
 * shares its collections and maintaining group by reference.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.DescricaoGrupoNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoManutencaoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.NomeGrupoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeDescricaoGrupoInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeNomeGrupoInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Grupo extends Pojo  implements Serializable, Cloneable {
	private static final long serialVersionUID = 5958596231199817319L;
	private Long codigo = null;
	private String nome = null;
	private Grupo grupoManutencao = null;
	private String descricao = null;
	private Boolean informacoesPrivilegiadas = false;
	private Boolean administrador = false;
	private Boolean modelo = false;
	private Boolean ativo = true;
	/**
	 * These primitive block flags default to false and, unlike the Boolean fields, can never be
	 * null.
	 */
	private boolean bloqueadoSistema = false;
	private boolean bloqueadoHorario = false;
	private boolean bloqueadoIP = false;
	/**
	 * Null means no user limit has been set.
	 */
	private Integer maxUsuarios = null;
	private Collection<Sistema> sistemas = new ArrayList<Sistema>();
	private Collection<Funcao> funcoesVinculadas = new ArrayList<Funcao>();

	public Grupo() {}
	
	public Grupo(Long codGrupo) {
		this.codigo = codGrupo;
	}
	
	public Grupo(Long codGrupo, String nome) {
		this.codigo = codGrupo;
		this.nome = nome;
	}
	


	public Collection<Funcao> getFuncoesVinculadas() {
		return this.funcoesVinculadas;
	}

	public void setFuncoesVinculadas(Collection<Funcao> funcoesVinculadas) {
		this.funcoesVinculadas = funcoesVinculadas;
	}
	
	/**
	 * Adds the function only when hasVinculo finds no equal one, so a function that is already
	 * linked is not added twice.
	 */
	public void vincular(Funcao funcao) {
		if(!this.hasVinculo(funcao)) {
			this.funcoesVinculadas.add(funcao);
		}
	}
	
	public void desvincular(Funcao funcao) {
		// Removes one equal element if present. Nothing happens when the function is not linked.
		this.funcoesVinculadas.remove(funcao);
	}

	public Long getCodigo() {
		return codigo;
	}
	
	public Long getCodGrupo() {
		return getCodigo();
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	
	public void setCodGrupo(Long newCodGrupo) {
		this.setCodigo(newCodGrupo);
	}
	

	public Grupo getGrupoManutencao() {
		return this.grupoManutencao;
	}
	
	@Deprecated
	public Long getCodGrupoManutencao() {
		// Returns null when no maintaining group is set.
		if(this.getGrupoManutencao() != null) {
			return this.getGrupoManutencao().getCodigo();
		} else {
			return null;
		}
	}
	
	public void setGrupoManutencao(Grupo grupoManutencao) {
		this.grupoManutencao = grupoManutencao;
	}
	
	@Deprecated
	public void setCodGrupoManutencao(Long newCodGrupoManutencao) {
		Grupo newGrupoManutencao;
		
		// Replaces the maintaining group with a new Grupo that carries only the given code. Its
		// name, description and other fields stay at their defaults.
		newGrupoManutencao = new Grupo();
		newGrupoManutencao.setCodGrupo(newCodGrupoManutencao);
		this.setGrupoManutencao(newGrupoManutencao);
	}


	public String getDescricao() {
		return descricao;
	}
	
	@Deprecated
	public String getDescGrupo() {
		return this.getDescricao();
	}
	
	public void setDescricao(String newDescricao) {
		this.descricao = newDescricao;
	}
	
	public void setDescGrupo(String descGrupo) {
		this.setDescricao(descGrupo);
	}

	public String getNome() {
		return nome;
	}
	
	@Deprecated
	public String getNomeGrupo() {
		return this.getNome();
	}
	
	public void setNome(String newNome) {
		this.nome = newNome;
	}
	
	public void setNomeGrupo(String nomeGrupo) {
		this.setNome(nomeGrupo);
	}

	public void setInformacoesPrivilegiadas(Boolean b) {
		this.informacoesPrivilegiadas = b;
	}
	
	public void setInfoPrivilegiadas(boolean infoPrivilegiadas) {
		// The primitive argument is autoboxed, so this alias can never store null.
		this.setInformacoesPrivilegiadas(infoPrivilegiadas);
	}
	
	public Boolean hasInformacoesPrivilegiadas() {
		return this.informacoesPrivilegiadas;
	}
	
	@Deprecated
	public boolean isInfoPrivilegiadas() {
		// Unboxes the stored Boolean, so this throws NullPointerException if null was stored
		// through setInformacoesPrivilegiadas.
		return this.hasInformacoesPrivilegiadas();
	}
	
	public Boolean getInformacoesPrivilegiadas() {
		return this.hasInformacoesPrivilegiadas();
	}
	
	@Deprecated
	public void setCriacaoComoADM(Boolean b) {
		this.administrador = b;
	}
	
	public void setAdministrador(Boolean b) {
		this.administrador = b;
	}
	
	@Deprecated
	public void setGrupoAdm(boolean grupoAdm){
		this.setAdministrador(grupoAdm);
	}
	
	@Deprecated
	public Boolean getCriacaoComoADM() {
		return this.administrador;
	}

	public Boolean isAdministrador() {
		return this.administrador;
	}
	@Deprecated
	public boolean isGrupoAdm(){
		// Unboxes administrador, so a null stored through setAdministrador throws
		// NullPointerException here.
		return this.isAdministrador();
	}
	
	public void setGrupoModelo(Boolean b) {
		this.modelo = b;
	}
	
	@Deprecated
	public Boolean getGrupoModelo() {
		return this.modelo;
	}
	
	public boolean isGrupoModelo() {
		// Unboxes modelo, so a null stored through setGrupoModelo throws NullPointerException
		// here.
		return this.isModelo();
	}
	
	public Boolean isModelo(){
		return this.modelo;
	}
	
	@Deprecated
	public Boolean getAtivo() {
		return ativo;
	}
	
	public Boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
	
	public Integer getMaxUsuarios() {
		return maxUsuarios;
	}

	public void setMaxUsuarios(Integer maxUsuarios) {
		this.maxUsuarios = maxUsuarios;
	}

	
	public void setSistemas(Collection<Sistema> sistemas){
		this.sistemas = sistemas;
	}
	
	public Collection<Sistema> getSistemas(){
		return this.sistemas;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Grupo))
			return false;
		Grupo other = (Grupo) obj;
		// Only codes are compared. Two groups with null codes are equal, and a subclass instance
		// equals a Grupo that has the same code.
		if (codigo == null) {
			if (other.getCodigo() != null)
				return false;
		} else if (!codigo.equals(other.getCodigo()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Falls back to Object's text only when codigo is null.
		if(codigo != null){
			return codigo.toString();
		} else {
			return super.toString();
		}
	}

	@Override
	protected void executarValidacoes(ValidationException excecao) {
		if(nome != null) {
			// A name must be 1 to 127 characters long. A null name adds a different cause instead.
			if(nome.length() > 127 || nome.length() < 1) {
				excecao.adicionarCausa(new TamanhoDeNomeGrupoInvalidoSentinelaException());
			}
		} else {
			excecao.adicionarCausa(new NomeGrupoNuloSentinelaException());
		}
		
		if(descricao != null) {
			// A description must be 1 to 255 characters long. Example: an empty name, a null
			// description and no maintaining group add three causes in total.
			if(descricao.length() > 255 || descricao.length() < 1) {
				excecao.adicionarCausa(new TamanhoDeDescricaoGrupoInvalidoSentinelaException());
			}
		} else {
			excecao.adicionarCausa(new DescricaoGrupoNulaSentinelaException());
		}
		
		if(grupoManutencao == null){
			excecao.adicionarCausa(new GrupoManutencaoNuloSentinelaException());
		}
	}

	@Override
	public SentinelaParam toSentinelaParam() {
		// Returns null rather than a SentinelaParam.
		return null;
	}

	public boolean hasVinculo(Funcao funcao) {
		// Membership depends on Funcao equality through the collection's contains.
		return this.funcoesVinculadas.contains(funcao);
	}

	public boolean isBloqueadoHorario() {
		return bloqueadoHorario;
	}

	public void setBloqueadoHorario(boolean bloqueadoRestricao) {
		this.bloqueadoHorario = bloqueadoRestricao;
	}

	public boolean isBloqueadoSistema() {
		return bloqueadoSistema;
	}

	public void setBloqueadoSistema(boolean bloqueadoSistema) {
		this.bloqueadoSistema = bloqueadoSistema;
	}

	public boolean isBloqueadoIP() {
		return bloqueadoIP;
	}

	public void setBloqueadoIP(boolean bloqueadoIP) {
		this.bloqueadoIP = bloqueadoIP;
	}
	
	@Override
	public Grupo clone() {
		try {
			Grupo clone = (Grupo) super.clone();
			return clone;
		} catch(CloneNotSupportedException e) {
			// Returns null when super.clone refuses to clone.
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only codigo, to match equals. A null code hashes to 31, since 31 * 1 + 0 = 31.
		result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
		return result;
	}

	public void copy(Grupo grupo) {
		this.setAdministrador(grupo.isAdministrador());
		this.setAtivo(grupo.isAtivo());
		this.setBloqueadoHorario(grupo.isBloqueadoHorario());
		this.setBloqueadoIP(grupo.isBloqueadoIP());
		this.setBloqueadoSistema(grupo.isBloqueadoSistema());
		// Copying codigo makes this group equal to the source afterwards.
		this.setCodigo(grupo.getCodigo());
		this.setDescricao(grupo.getDescricao());
		// Shares the source's collection, so a later vincular or desvincular on either group
		// changes both.
		this.setFuncoesVinculadas(grupo.getFuncoesVinculadas());
		this.setGrupoManutencao(grupo.getGrupoManutencao());
		this.setGrupoModelo(grupo.isModelo());
		this.setInformacoesPrivilegiadas(grupo.hasInformacoesPrivilegiadas());
		this.setMaxUsuarios(grupo.getMaxUsuarios());
		this.setNome(grupo.getNome());
		// The systems collection is shared the same way.
		this.setSistemas(grupo.getSistemas());
	}
}
