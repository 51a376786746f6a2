/*
 * Adds no fields or methods to RestricaoHorario; only its serialVersionUID differs.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class RestricaoHorarioSistema extends RestricaoHorario implements Serializable{

	private static final long serialVersionUID = -8193820213743105089L;
	
}
