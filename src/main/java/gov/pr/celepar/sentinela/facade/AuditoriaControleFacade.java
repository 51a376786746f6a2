package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.dao.AuditoriaControleDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.AuditoriaControle;

import java.util.Collection;

/**
 * Classe responsável pelas regras de negócio referente aos auditoria de controle na base de dados.
 */
public class AuditoriaControleFacade {

  /**
   * Same query as AuditoriaFacade.listarAuditoriaControle, but this one takes a boxed Long. A null
   * codSistema is handed to the DAO as it is.
   */
  public static Collection<AuditoriaControle> listarBySistema(Long codSistema) throws Exception {
    AuditoriaControleDAO auditDao = DAOFactory.getDAOFactory().getAuditoriaControleDAO();
    Collection<AuditoriaControle> auditorias = auditDao.listarAuditoriaControle(codSistema);
    return auditorias;
  }


}
