/*
 * Declares reads keyed by an origin system code and writes keyed by a destination system code.
 * Most reads return script text: one String for the system, and a collection of Strings each for
 * exceptions, functions, auxiliary functions, icons and operations. Two reads return Funcao and
 * Excecao objects instead. Both writes take an array of Long codes.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.pojo.Excecao;

import java.util.Collection;

public interface TransferenciaDAO {
	String getScriptSistema(Long codigoSistemaOrigem) throws Exception;
	Collection<String> getScriptExcecoes(Long codigoSistemaOrigem) throws Exception;
	Collection<String> getScriptFuncoes(Long codigoSistemaOrigem) throws Exception;
	Collection<String> getScriptFuncoesAuxiliares(Long codigoSistemaOrigem) throws Exception;
	Collection<String> getScriptIcones(Long codigoSistemaOrigem) throws Exception;
	Collection<String> getScriptOperacoes(Long codigoSistemaOrigem) throws Exception;
	Collection<Funcao> getFuncoesOrigem(Long codigoSistemaOrigem) throws Exception;
	Collection<Excecao> getExcecoesOrigem(Long codigoSistemaOrigem) throws Exception;
	/**
	 * The selected codes arrive as a Long array. Neither write returns a value, so success is
	 * signalled only by not throwing.
	 */
	void setFuncoesDestino(Long codigoSistemaDestino,
			Long[] presstddados_destinofuncoes) throws Exception;
	void setExcecoesDestino(Long codigoSistemaDestino, Long[] db_excecoes) throws Exception;
}
