package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.LogUsuarioGrupo;

import java.util.Collection;
import java.util.Date;

/**
 * É responsavel de trazer dados da tabela LogUsuarioGrupo.
 *
 */
public interface LogUsuarioGrupoDAO {

    /**
     * Realiza a pesquisa no banco de dados a partir dos parâmetros de configuração DB.
     *
     * @param codigoUsuario           Identificador do usuário.
     * @param codigoGrupo              Identificador do grupo.
     * @param codigoAutor              Identificador do autor da alteração.
     * @param dataInicial             Data das requisições inicial.
     * @param dataFinal               Data da requisição final.
     * @param tamanhoPagina           Quantidade de elementos pol requisição no caso de uma pesquisa mais abrangente.
     * @return LogUsuarioGrupo Coleção de registros que correspondem à pesquisa ou um vetor vazio.
     * @throws Exception Exceção genérica.
     */
    Collection<LogUsuarioGrupo> listar(Long codigoUsuario, Long codigoGrupo, Long codigoAutor,
                                       Date dataInicial, Date dataFinal,
                                       Integer tamanhoPagina) throws Exception;
}
