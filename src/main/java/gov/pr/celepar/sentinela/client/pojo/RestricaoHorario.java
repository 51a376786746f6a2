package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Superclasse das restrições de horário do cliente (sistema, grupo e função): cada instância é
 * uma faixa de horário (RestricaoHora) de uma restrição vigente.
 */
public class RestricaoHorario extends RestricaoHora implements Serializable {

	private static final long serialVersionUID = 4436958157112290874L;

}
