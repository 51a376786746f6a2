package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.LogAcesso;

import java.util.Collection;
import java.util.Date;

/**
 * É responsável de trazer dados da tabela LogAcesso.
 *
 */
public interface LogAcessoDAO {

    /**
     * Realiza a pesquisa no banco de dados a partir dos parâmetros de configuração DB.
     *
     * @param codigoFuncao    Identificador da Função.
     * @param codigoUsuario   Identificador do usuário.
     * @param codigoSistema   Identificador do sistema.
     * @param dataInicial     Data das requisições inicial.
     * @param dataFinal       Data da requisição final.
     * @param tamanhoPagina   Quantidade de elementos pol requisição no caso de uma pesquisa mais abrangente.
     * @return LogAcesso      Coleção de registros que correspondem à pesquisa ou um vetor vazio.
     * @throws Exception Exceção genérica.
     */
    Collection<LogAcesso> listar(Long codigoFuncao, Long codigoUsuario, Long codigoSistema,
                                 Date dataInicial, Date dataFinal, Integer tamanhoPagina) throws Exception;
}
