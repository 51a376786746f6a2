package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Superclasse das restrições de horário do cliente (sistema, grupo e função).
 */
public class RestricaoHorario implements Serializable {

	private static final long serialVersionUID = 4436958157112290874L;

}
