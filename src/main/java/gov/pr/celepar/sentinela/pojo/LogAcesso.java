/*
 * Holds one access-log entry (the system, the user, a timestamp, whether the access completed and
 * the function called) and converts it to a SentinelaParam. Validation adds no causes, so any
 * field may be null until toSentinelaParam runs.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.sql.Timestamp;

public class LogAcesso extends Pojo {
	private static final long serialVersionUID = 4491862829986055388L;
	private Sistema sistema;
	private Usuario usuario;
	private Timestamp dataHora;
	private Long codLog;
	private Boolean completado;
	private String funcaoChamada;
	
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
	public void setCompletado(Boolean comp) {
		this.completado = comp;
	}
	
	public Boolean getCompletado() {
		return this.completado;
	}
	public void setFuncaoChamada(String func) {
		this.funcaoChamada = func;
	}
	public String getFuncaoChamada() {
		return this.funcaoChamada;
	}
	
	public Long getCodLog() {
		return this.codLog;
	}

	public void setCodLog(Long codLog) {
		this.codLog = codLog;
	}

	public SentinelaParam toSentinelaParam() {
		// Passes codLog and funcaoChamada directly, followed by values in the order completed
		// flag, formatted date-time, system code, user code. completado, sistema, usuario and both
		// codes are dereferenced, so each must be non-null.
		return new SentinelaParam(getCodLog(), funcaoChamada,
								new String[]
				                {
									getCompletado().toString(),
				                	Data.formataDataHora(getDataHora()),
				                	getSistema().getCodSistema().toString(),
				                	getUsuario().getCodUsuario().toString()
				                }
		);
	}
	
	protected void executarValidacoes(ValidationException excecao) {
	}

}
