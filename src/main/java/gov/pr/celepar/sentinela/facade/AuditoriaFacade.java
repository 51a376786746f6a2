package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.dao.AuditoriaControleDAO;
import gov.pr.celepar.sentinela.dao.LogAcessoDAO;
import gov.pr.celepar.sentinela.dao.LogGrupoFuncaoDAO;
import gov.pr.celepar.sentinela.dao.LogGrupoSistemaDAO;
import gov.pr.celepar.sentinela.dao.LogUsuarioGrupoDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.factory.DAOFactoryLog;
import gov.pr.celepar.sentinela.log.pojo.RegistroLogUsuario;
import gov.pr.celepar.sentinela.pojo.AuditoriaControle;
import gov.pr.celepar.sentinela.pojo.LogAcesso;
import gov.pr.celepar.sentinela.pojo.LogGrupoFuncao;
import gov.pr.celepar.sentinela.pojo.LogGrupoSistema;
import gov.pr.celepar.sentinela.pojo.LogUsuarioGrupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Classe destinada a conter as regras de Negócio da auditoria.
 */
public class AuditoriaFacade {

  /**
   * Método que recupera do Banco de Dados as informações de AuditoriaControle de determinado
   * sistema.
   * 
   * @param codSistema
   * @return
   * @throws Exception
   */
  public static Collection<AuditoriaControle> listarAuditoriaControle(long codSistema) throws Exception {
    // codSistema is a primitive here, so a null code cannot reach the DAO through this method.
    AuditoriaControleDAO dao = DAOFactory.getDAOFactory().getAuditoriaControleDAO();
    Collection<AuditoriaControle> retorno = dao.listarAuditoriaControle(codSistema);
    return retorno;
  }

  /**
   * Método que recupera do Banco de Dados que recupera as informações de LogAcesso segundo os
   * critérios definidos.
   * 
   * @param codSistema
   * @param codUsuario
   * @param codGrupo
   * @param dataInicial
   * @param dataFinal
   * @param limite
   * @return
   * @throws Exception
   */
  public static Collection<LogAcesso> listarLogAcesso(Long codSistema, Long codUsuario, Long codGrupo, Date dataInicial,
      Date dataFinal, int limite) throws Exception {
    LogAcessoDAO dao = DAOFactory.getDAOFactory().getLogAcessoDAO();
    Collection<LogAcesso> retorno = dao.listar(codSistema, codUsuario, codGrupo, dataInicial, dataFinal, limite);
    return retorno;
  }

  /**
   * Método que recupera do Banco de Dados que recupera as informações de LogGrupoFuncao segundo os
   * critérios definidos.
   * 
   * @param codGrupo
   * @param codFuncao
   * @param codSistema
   * @param codAutor
   * @param dataInicial
   * @param dataFinal
   * @param limite
   * @return
   * @throws Exception
   */
  public static Collection<LogGrupoFuncao> listarLogGrupoFuncao(Long codGrupo, Long codFuncao, Long codSistema, Long codAutor,
      Date dataInicial, Date dataFinal, Integer limite) throws Exception {
    // A null limite is replaced with 0 before the DAO call. The other log listings pass a null
    // limite on unchanged.
    if (limite == null) {
      limite = new Integer(0);
    }
    LogGrupoFuncaoDAO dao = DAOFactory.getDAOFactory().getLogGrupoFuncaoDAO();
    Collection<LogGrupoFuncao> retorno = dao.listar(codGrupo, codFuncao, codSistema, codAutor, dataInicial, dataFinal, limite);
    return retorno;
  }

  /**
   * Método que recupera do Banco de Dados que recupera as informações de LogUsuarioGrupo segundo os
   * critérios definidos.
   * 
   * @param codUsuario
   * @param codGrupo
   * @param codAutor
   * @param dataInicial
   * @param dataFinal
   * @param limite
   * @return
   * @throws Exception
   */
  public static Collection<LogUsuarioGrupo> listarLogUsuarioGrupo(Long codUsuario, Long codGrupo, Long codAutor,
      Date dataInicial, Date dataFinal, Integer limite) throws Exception {
    // A null limite reaches the DAO unchanged. Unlike listarLogGrupoFuncao, it is not defaulted to
    // 0.
    LogUsuarioGrupoDAO dao = DAOFactory.getDAOFactory().getLogUsuarioGrupoDAO();
    Collection<LogUsuarioGrupo> retorno = dao.listar(codUsuario, codGrupo, codAutor, dataInicial, dataFinal, limite);
    return retorno;
  }

  /**
   * Método que recupera do Banco de Dados que recupera as informações de LogGrupoSistema segundo os
   * critérios definidos.
   * 
   * @param codGrupo
   * @param codSistema
   * @param codAutor
   * @param dataInicial
   * @param dataFinal
   * @param limite
   * @return
   * @throws Exception
   */
  public static Collection<LogGrupoSistema> listarLogGrupoSistema(Long codGrupo, Long codSistema, Long codAutor,
      Date dataInicial, Date dataFinal, Integer limite) throws Exception {
    // A null limite reaches the DAO unchanged. Unlike listarLogGrupoFuncao, it is not defaulted to
    // 0.
    LogGrupoSistemaDAO dao = DAOFactory.getDAOFactory().getLogGrupoSistemaDAO();
    Collection<LogGrupoSistema> retorno = dao.listar(codGrupo, codSistema, codAutor, dataInicial, dataFinal, limite);
    return retorno;
  }

  /**
   * Método que Recupera o Log de Acesso ao Usuário de acordo com os parâmetros passados.
   *
   * @param usuarios
   * @param autores
   * @param sistemas
   * @param dataInicial
   * @param dataFinal
   * @param enderecoIp
   * @param interfaceAcesso
   * @param limite
   * @param ordem
   * @return
   * @throws Exception
   */
  public static Collection<RegistroLogUsuario> recuperarLogUsuario(String[] usuarios, String[] autores, String[] sistemas,
      String dataInicial, String dataFinal, String[] enderecoIp, String interfaceAcesso, String limite, String ordem)
      throws Exception {
    // Ids arrive as strings. Blank entries are skipped and a null array gives an empty filter
    // list. A non-numeric entry throws NumberFormatException before any log query runs.
    Collection<RegistroLogUsuario> retorno = null;
    DAOFactory daoFactory = DAOFactory.getDAOFactory();
    DAOFactoryLog daoFactoryLog = DAOFactoryLog.getDAOFactory();

    UsuarioDAO daoUsuario = daoFactory.getUsuarioDAO();
    SistemaDAO daoSistema = daoFactory.getSistemaDAO();
    LogDAO daoLog = daoFactoryLog.getLogDAO(AuditoriaFacade.class);

    Collection<Usuario> listaUsuarios = new ArrayList<Usuario>();
    if (usuarios != null) {
      for (int i = 0; i < usuarios.length; i++) {
        if (StringUtils.isNotBlank(usuarios[i])) {
          // One DAO lookup is made per id. Repeated ids add the same user to the list more than
          // once.
          listaUsuarios.add(daoUsuario.consultarUsuarioLog(Long.parseLong(usuarios[i])));
        }
      }
    }

    Collection<Usuario> listaAutores = new ArrayList<Usuario>();
    if (autores != null) {
      for (int i = 0; i < autores.length; i++) {
        if (StringUtils.isNotBlank(autores[i])) {
          listaAutores.add(daoUsuario.consultarUsuarioLog(Long.parseLong(autores[i])));
        }
      }
    }

    Collection<Sistema> listaSistemas = new ArrayList<Sistema>();
    if (sistemas != null) {
      for (int i = 0; i < sistemas.length; i++) {
        if (StringUtils.isNotBlank(sistemas[i])) {
          listaSistemas.add(daoSistema.consultar(Long.parseLong(sistemas[i])));
        }
      }
    }

    StringBuilder ip = new StringBuilder("");
    // Expects at least four elements, one per octet; reading index 3 on a shorter array throws. If
    // all four are blank, ip stays "" and no address filter is built.
    if (enderecoIp != null
        && (StringUtils.isNotBlank(enderecoIp[0]) || StringUtils.isNotBlank(enderecoIp[1])
            || StringUtils.isNotBlank(enderecoIp[2]) || StringUtils.isNotBlank(enderecoIp[3]))) {
      for (int i = 0; i < enderecoIp.length; i++) {
        // A blank octet becomes the wildcard "%" and dots go between the parts. For example,
        // {"10", "", "5", ""} gives "10.%.5.%".
        if (StringUtils.isBlank(enderecoIp[i])) {
          ip.append("%");
        } else {
          ip.append(enderecoIp[i]);
        }
        if (i != (enderecoIp.length - 1)) {
          ip.append(".");
        }
      }
    }

    // Only "desc", in any letter case, gives descending order. Anything else, including null,
    // becomes "asc", so only those two values reach the DAO.
    if (StringUtils.isNotBlank(ordem) && ordem.equalsIgnoreCase("desc")) {
      ordem = "desc";
    } else {
      ordem = "asc";
    }

    // limite must be a numeric string. Integer.parseInt throws NumberFormatException on null or
    // non-numeric text.
    retorno =
        daoLog.recuperarLogUsuario(listaUsuarios, listaAutores, listaSistemas, Data.formataData(dataInicial),
            Data.formataData(dataFinal), ip.toString(), interfaceAcesso, Integer.parseInt(limite), ordem);

    return retorno;
  }
}
