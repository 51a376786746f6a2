package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;

import javax.servlet.http.HttpServletRequest;

public class FiltroFuncao implements FiltroSeguranca {
	public boolean verificaFiltro(HttpServletRequest request, Login login) { throw new UnsupportedOperationException(); }
}
