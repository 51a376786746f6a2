/*
 * Holds one audit-control record that links a system and a user with a timestamp and an on/off
 * flag, and converts it to a SentinelaParam. Validation adds no causes, so nothing checks the
 * fields before conversion.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.sql.Timestamp;

public class AuditoriaControle extends Pojo {
	private static final long serialVersionUID = -2514641332960145094L;
	private Long codAuditoria;
	private Sistema sistema;
	private Usuario usuario;
	private Timestamp dataHora;
	private Boolean ativada;
	
	public Long getCodAuditoria() {
		return codAuditoria;
	}
	public void setCodAuditoria(Long codAuditoria) {
		this.codAuditoria = codAuditoria;
	}
	public void setSistema(Sistema sis) {
		this.sistema = sis;
	}
	public Sistema getSistema() {
		return this.sistema;
	}
	public void setUsuario(Usuario user) {
		this.usuario = user;
	}
	public Usuario getUsuario() {
		return this.usuario;
	}
	public void setDataHora(Timestamp tm) {
		this.dataHora = tm;
	}
	public Timestamp getDataHora() {
		return this.dataHora;
	}
	public void setAtivada(Boolean b) {
		this.ativada = b;
	}
	public Boolean getAtivada() {
		return this.ativada;
	}
	
	/**
	 * Passes codAuditoria and a null second argument, with values in the order ativada, formatted
	 * date-time, system code, user code. ativada, sistema, usuario and both codes are
	 * dereferenced, so each must be non-null.
	 */
	public SentinelaParam toSentinelaParam() {
		return new SentinelaParam(getCodAuditoria(), null, 
							new String[]
				            {
								getAtivada().toString(), 
								Data.formataDataHora(getDataHora()),
								getSistema().getCodSistema().toString(), 
								getUsuario().getCodUsuario().toString()
				            }
            	);
	}

	protected void executarValidacoes(ValidationException excecao) {
	}
}
