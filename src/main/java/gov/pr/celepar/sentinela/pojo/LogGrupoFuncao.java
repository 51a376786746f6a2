/*
 * Holds one log entry that ties a function to a group with an access flag, an author and a
 * timestamp, and converts it to a SentinelaParam. Validation adds no causes, so nothing checks the
 * fields before conversion.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.sql.Timestamp;

public class LogGrupoFuncao extends Pojo{
	
	private static final long serialVersionUID = 3465188392993536374L;
	
	private Long codLog;
	private Funcao funcao;
	private Grupo grupo;
	private Timestamp dataHora;
	private Usuario autor;
	private Boolean acesso;

	public Boolean getAcesso() {
		return acesso;
	}

	public void setAcesso(Boolean acesso) {
		this.acesso = acesso;
	}

	public Usuario getAutor() {
		return autor;
	}

	public void setAutor(Usuario autor) {
		this.autor = autor;
	}

	public Long getCodLog() {
		return codLog;
	}

	public void setCodLog(Long codLog) {
		this.codLog = codLog;
	}

	public Timestamp getDataHora() {
		return dataHora;
	}

	public void setDataHora(Timestamp dataHora) {
		this.dataHora = dataHora;
	}

	public Funcao getFuncao() {
		return funcao;
	}

	public void setFuncao(Funcao funcao) {
		this.funcao = funcao;
	}

	public Grupo getGrupo() {
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	public SentinelaParam toSentinelaParam() {
		// Passes codLog and a null second argument, with values in the order access flag, author
		// code, formatted date-time, function code, group code. acesso, autor, funcao, grupo and
		// their codes are dereferenced, so each must be non-null.
		return new SentinelaParam(getCodLog(), null, 
							new String[]
							{
								getAcesso().toString(),
								getAutor().getCodUsuario().toString(),
					            Data.formataDataHora(getDataHora()),
					            getFuncao().getCodFuncao().toString(),
					            getGrupo().getCodigo().toString()
							}
		);
	}

	@Override
	protected void executarValidacoes(ValidationException excecao) {
	}

}
