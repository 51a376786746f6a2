package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.LogGrupoFuncao;

import java.util.Collection;
import java.util.Date;

/**
 * É responsável de trazer dados da tabela LogGrupoFuncao.
 *
 */
public interface LogGrupoFuncaoDAO {

    /**
     * Realiza a pesquisa no banco de dados a partir dos parâmetros de configuração DB.
     *
     * @param codigoFuncao    Identificador da Função.
     * @param codigoGrupo     Identificador do grupo.
     * @param codigoUsuario   Identificador do usuário.
     * @param codigoSistema   Identificador do sistema.
     * @param dataInicial    Data das requisições inicial.
     * @param dataFinal      Data da requisição final.
     * @param tamanhoPagina  Quantidade de elementos pol requisição no caso de uma pesquisa mais abrangente.
     * @return LogGrupoFuncao Coleção de registros que correspondem à pesquisa ou um vetor vazio.
     * @throws Exception Exceção genérica.
     */
    Collection<LogGrupoFuncao> listar(Long codigoFuncao, Long codigoGrupo, Long codigoUsuario, Long codigoSistema,
                                      Date dataInicial, Date dataFinal, Integer tamanhoPagina) throws Exception;
}
