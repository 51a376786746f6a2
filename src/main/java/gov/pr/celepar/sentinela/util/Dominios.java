/*
 * Groups shared constants: an enum of two name-query modes and two integer limits.
 */
package gov.pr.celepar.sentinela.util;

public class Dominios {

	public enum ParamConsultaEnum {
		NOME_ENTRE_ASPAS, NOME
	}

	public static final int MINIMO_CARACTERES_INICIAR_BUSCA = 3;
	public static final int QUANTIDADE_MAXIMA_REGISTROS_ABERTURA_INICIAL = 100;

}
