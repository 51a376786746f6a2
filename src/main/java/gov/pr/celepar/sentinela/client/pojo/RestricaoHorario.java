package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Superclasse das restrições de horário do cliente (sistema, grupo e função): as faixas de
 * horário em que o acesso é permitido.
 */
public class RestricaoHorario implements Serializable {

	private static final long serialVersionUID = 4436958157112290874L;

	/**
	 * Starts as an empty list. An empty list allows no range, and FiltroHorario skips a null one;
	 * either way, if it is the only restriction, access is refused.
	 */
	private Collection<RestricaoHora> horas = new ArrayList<RestricaoHora>();

	public Collection<RestricaoHora> getHoras() {
		return horas;
	}

	public void setHoras(Collection<RestricaoHora> horas) {
		this.horas = horas;
	}
}
