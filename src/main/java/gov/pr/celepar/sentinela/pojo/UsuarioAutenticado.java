/*
 * Extends a user record with the state of one authenticated session: the menu tree and icons,
 * authorized and selected groups, selected operations, authorized functions, a map of additional
 * data, the client IP and last-access dates. The copy constructor and copiar pull the account
 * fields from a plain Usuario. setGruposAutorizados keeps the selected groups a subset of the
 * authorized ones. isAdministradorSentinela then reads that selection to decide whether the root
 * group is among them.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsuarioAutenticado extends Usuario {
	
	private static final long serialVersionUID = 4545533287590319004L;

	private String ipUsuario;
	/**
	 * Primitive, so it starts false; it is separate from the inherited bloqueado flag.
	 */
	private boolean bloqueadoSistema;
	private ArvoreFuncoesMenu funcoesMenu;
	private Collection<IconeFuncao> icones;
	private Collection<Grupo> gruposAutorizados;
	private Collection<Grupo> gruposSelecionados;
	private Collection<Operacao> operacoesSelecionadas;
	/**
	 * This wrapper may be null until it is set; isInformacoesPrivilegiadas turns a null into
	 * false.
	 */
	private Boolean informacoesPrivilegiadas;
	
	private Map<String, Collection<OperacoesFuncao>> funcoesOperacoesAutorizadas;
	private List<Long> idFuncoesAutorizadas;
	/**
	 * Keyed by data name; in the HashMap the constructor creates, putting an existing name
	 * replaces the earlier value.
	 */
	private Map<String, Object> dadosAdicionais;
	
	private Date ultimoAcessoSistema;
	private Date ultimoAcessoSentinela;
	
	
	/**
	 * dadosAdicionais is created only by the no-arg constructor. After setDadosAdicionais(null),
	 * these accessors throw NullPointerException.
	 */
	public Object getDadoAdicional(String nomeDado) {
		return dadosAdicionais.get(nomeDado);
	}
	public void putDadoAdicional(String nomeDado, Object dado) {
		dadosAdicionais.put(nomeDado, dado);
	}
	
	public void setDadosAdicionais(Map<String, Object> novosDados) {
		dadosAdicionais = novosDados;
	}
	public Map<String, Object> getDadosAdicionais() {
		return dadosAdicionais;
	}

	/**
	 * The groups, icons, operations and function collections stay null until their setters run.
	 */
	public UsuarioAutenticado() {
		funcoesMenu = new ArvoreFuncoesMenu();
		dadosAdicionais = new HashMap<String, Object>();
	}
	
	/**
	 * This chains to the no-arg constructor, so funcoesMenu and dadosAdicionais are created.
	 * orgaoExpedidor is not copied.
	 */
	public UsuarioAutenticado(Usuario usuario) {
		this();
		this.setAtivo(usuario.isAtivo());
		this.setBloqueado(usuario.isBloqueado());
		this.setCodUsuario(usuario.getCodUsuario());
		this.setCpf(usuario.getCpf());
		this.setDataCadastro(usuario.getDataCadastro());
		this.setDataHoraUltimaSenhaErrada(usuario.getDataHoraUltimaSenhaErrada());
		this.setDataTrocaSenha(usuario.getDataTrocaSenha());
		this.setEmail(usuario.getEmail());
		this.setIdentidade(usuario.getIdentidade());
		this.setLogin(usuario.getLogin());
		this.setNome(usuario.getNome());
		this.setSenha(usuario.getSenha());
		this.setTelefone(usuario.getTelefone());
		this.setTentativasSenhaErrada(usuario.getTentativasSenhaErrada());
	}
	
	
	/**
	 * True only when some selected group, not merely an authorized one, has a codigo equal to the
	 * root group code from the host system parameters. A null or empty selection gives false, and
	 * a selected group with a null codigo throws NullPointerException.
	 */
	public boolean isAdministradorSentinela() {
		
		 long codGrupoAdministrador = SistemaHospedeiro.getInstance().getParametrosSistema().getGrupoRaiz();
		 
		 if(gruposSelecionados != null){
			 for (Grupo grupo: gruposSelecionados) {
				if (grupo.getCodigo().longValue() == codGrupoAdministrador) {
					return true;
				}
			 }
		 }
		return false;
	}

	public boolean isBloqueadoSistema() {
		return bloqueadoSistema;
	}

	public void setBloqueadoSistema(boolean b) {
		this.bloqueadoSistema = b;
	}
	
	public ArvoreFuncoesMenu getFuncoesMenu() {
		return this.funcoesMenu;
	}

	public void setFuncoesMenu(ArvoreFuncoesMenu funcoes) {
		this.funcoesMenu = funcoes;
	}

	/**
	 * The new collection is stored first because the filtering below reads it back through
	 * getGruposAutorizados. Selected groups not found in it by Grupo.equals are dropped into a
	 * fresh list, so a selection {A, B} with authorized {B, C} becomes {B}.
	 */
	public void setGruposAutorizados(Collection<Grupo> c) {
		
		this.gruposAutorizados = c;
		
		//Atualiza os grupos selecionados removendo os grupos não autorizados
		Collection<Grupo> gruposAutorizados = this.getGruposAutorizados();
		
		Collection<Grupo> gruposSelecionados = new ArrayList<Grupo>();
		
		// Only a null selection is replaced by the whole authorized collection, and by the same
		// reference, so later changes to either collection show in both; an empty selection stays
		// empty.
		if(this.gruposSelecionados != null) {
			for(Grupo selecionado : this.gruposSelecionados ) {
				// When a selection already exists, c must be non-null or this contains call throws
				// NullPointerException.
				if (gruposAutorizados.contains(selecionado)) {
					gruposSelecionados.add(selecionado);
				}
			}
			this.setGruposSelecionados(gruposSelecionados);
		} else {
			this.setGruposSelecionados(gruposAutorizados);
		}
	}

	public Collection<Grupo> getGruposAutorizados() {
		return this.gruposAutorizados;
	}

	public void setGruposSelecionados(Collection<Grupo> c) {
		this.gruposSelecionados = c;
	}

	public Collection<Grupo> getGruposSelecionados() {
		return this.gruposSelecionados;
	}

	/**
	 * A null flag is stored as false here, so getInformacoesPrivilegiadas returns false rather
	 * than null once this has run.
	 */
	public boolean isInformacoesPrivilegiadas() {
		if (this.informacoesPrivilegiadas==null) {
			this.informacoesPrivilegiadas = false;
		}
		return this.informacoesPrivilegiadas;
	}
	
	public Collection<IconeFuncao> getIcones() {
		return icones;
	}

	public void setIcones(Collection<IconeFuncao> icones) {
		this.icones = icones;
	}

	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadas() {
		return funcoesOperacoesAutorizadas;
	}

	public void setFuncoesOperacoesAutorizadas(
			Map<String, Collection<OperacoesFuncao>> funcoesOperacoesAutorizadas) {
		this.funcoesOperacoesAutorizadas = funcoesOperacoesAutorizadas;
	}

	public List<Long> getIdFuncoesAutorizadas() {
		return idFuncoesAutorizadas;
	}

	public void setIdFuncoesAutorizadas(List<Long> idFuncoesAutorizadas) {
		this.idFuncoesAutorizadas = idFuncoesAutorizadas;
	}

	public Collection<Operacao> getOperacoesSelecionadas() {
		return operacoesSelecionadas;
	}

	public void setOperacoesSelecionadas(
			Collection<Operacao> operacoesSelecionadas) {
		this.operacoesSelecionadas = operacoesSelecionadas;
	}

	/**
	 * Returns the raw wrapper, which is null when neither the setter nor
	 * isInformacoesPrivilegiadas has run.
	 */
	public Boolean getInformacoesPrivilegiadas() {
		return informacoesPrivilegiadas;
	}

	public void setInformacoesPrivilegiadas(Boolean informacoesPrivilegiadas) {
		this.informacoesPrivilegiadas = informacoesPrivilegiadas;
	}

	public Date getUltimoAcessoSistema() {
		return ultimoAcessoSistema;
	}

	public void setUltimoAcessoSistema(Date ultimoAcessoSistema) {
		this.ultimoAcessoSistema = ultimoAcessoSistema;
	}

	public Date getUltimoAcessoSentinela() {
		return ultimoAcessoSentinela;
	}

	public void setUltimoAcessoSentinela(Date ultimoAcessoSentinela) {
		this.ultimoAcessoSentinela = ultimoAcessoSentinela;
	}
	
	public void setIpUsuario(String ipUsuario) {
		this.ipUsuario = ipUsuario;
	}
	
	public String getIpUsuario() {
		return this.ipUsuario;
	}

	/**
	 * This overloads equals(Usuario) rather than overriding equals(Object). It delegates to the
	 * same comparison used by calls typed as Object.
	 */
	public boolean equals(Usuario outroUsuario) {
		return super.equals((Object) outroUsuario);
	}

	/**
	 * Overwrites the same account fields as the copy constructor, copying nulls as they are. It
	 * leaves orgaoExpedidor and all session state untouched: groups, menu, icons, additional data,
	 * IP and access dates.
	 */
	public void copiar(Usuario usuario) {
		this.setAtivo(usuario.isAtivo());
		this.setBloqueado(usuario.isBloqueado());
		this.setCodUsuario(usuario.getCodUsuario());
		this.setCpf(usuario.getCpf());
		this.setDataCadastro(usuario.getDataCadastro());
		this.setDataHoraUltimaSenhaErrada(usuario.getDataHoraUltimaSenhaErrada());
		this.setDataTrocaSenha(usuario.getDataTrocaSenha());
		this.setEmail(usuario.getEmail());
		this.setIdentidade(usuario.getIdentidade());
		this.setLogin(usuario.getLogin());
		this.setNome(usuario.getNome());
		this.setSenha(usuario.getSenha());
		this.setTelefone(usuario.getTelefone());
		this.setTentativasSenhaErrada(usuario.getTentativasSenhaErrada());
	}
	
}
