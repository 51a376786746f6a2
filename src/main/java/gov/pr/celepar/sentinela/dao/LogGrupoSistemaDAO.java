package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.LogGrupoSistema;

import java.util.Collection;
import java.util.Date;

/**
 * É responsável de trazer dados da tabela LogGrupoSistema.
 *
 */
public interface LogGrupoSistemaDAO {

    /**
     * Realiza a pesquisa no banco de dados a partir dos parâmetros de configuração DB.
     *
     * @param codigoSistema   Identificador do sistema.
     * @param codigoGrupo     Identificador do grupo.
     * @param codigoUsuario   Identificador do usuário.
     * @param dataInicial    Data das requisições inicial.
     * @param dataFinal      Data da requisição final.
     * @param tamanhoPagina  Quantidade de elementos pol requisição no caso de uma pesquisa mais abrangente.
     * @return LogGrupoSistema Coleção de registros que correspondem à pesquisa ou um vetor vazio.
     * @throws Exception Exceção genérica.
     */
    Collection<LogGrupoSistema> listar(Long codigoSistema, Long codigoGrupo, Long codigoUsuario,
                                       Date dataInicial, Date dataFinal, Integer tamanhoPagina) throws Exception;
}
