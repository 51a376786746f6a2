/*
 * Holds one audit record of a change to a user account: the changed user, the author, when, from
 * which IP and access interface, in which system, and a text describing the change.
 * toSentinelaParam packs the record into a SentinelaParam. That call needs autor, sistema and
 * usuario set, and their codes non-null, or it fails with a NullPointerException.
 */
package gov.pr.celepar.sentinela.log.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;
import gov.pr.celepar.sentinela.pojo.Pojo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.sql.Timestamp;

public class RegistroLogUsuario extends Pojo {
	
	private static final long serialVersionUID = 5528117622150237269L;

	private long codigo;
	
	private Usuario usuario;
	private Usuario autor;
	private Timestamp dataHoraAlteracao;
	private String enderecoIp;
	private String interfaceAcesso;
	private Sistema sistema;
	private String alteracao;
	

	/**
	 * The primitive field is boxed on return, so this never yields null; a record whose code was
	 * never set returns 0.
	 */
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	
	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Usuario getAutor() {
		return autor;
	}

	public void setAutor(Usuario autor) {
		this.autor = autor;
	}

	public Timestamp getDataHoraAlteracao() {
		return dataHoraAlteracao;
	}

	public void setDataHoraAlteracao(Timestamp dataHoraAlteracao) {
		this.dataHoraAlteracao = dataHoraAlteracao;
	}

	public String getEnderecoIp() {
		return enderecoIp;
	}

	public void setEnderecoIp(String enderecoIp) {
		this.enderecoIp = enderecoIp;
	}

	public String getInterfaceAcesso() {
		return interfaceAcesso;
	}

	public void setInterfaceAcesso(String interfaceAcesso) {
		this.interfaceAcesso = interfaceAcesso;
	}

	public Sistema getSistema() {
		return sistema;
	}

	public void setSistema(Sistema sistema) {
		this.sistema = sistema;
	}

	public String getAlteracao() {
		return alteracao;
	}

	public void setAlteracao(String alteracao) {
		this.alteracao = alteracao;
	}

	/**
	 * The body is empty, so no errors are ever added to excecao and any combination of fields
	 * passes validation.
	 */
	@Override
	protected void executarValidacoes(ValidationException excecao) {
	
	}

	@Override
	public SentinelaParam toSentinelaParam() {
		// The array has a fixed order: author code, formatted change time, IP, access interface,
		// system code, changed user code. Reordering it changes what each index means.
		return new SentinelaParam(getCodigo(), getAlteracao(), new String[]{this.getAutor().getCodUsuario().toString(), 
																			Data.formataDataHora(this.getDataHoraAlteracao()), 
																			this.getEnderecoIp(),
																			this.getInterfaceAcesso(),
																			this.getSistema().getCodSistema().toString(),
																			this.getUsuario().getCodUsuario().toString()});	
	}
}
