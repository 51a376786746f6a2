package gov.pr.celepar.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's framework class of the same name (not served by any registry): only
 * the date helpers this project calls.
 */
public class Data {

	public static String formataData(Date data) {
		return data == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(data);
	}

	public static Date formataData(String data) throws ParseException {
		if (data == null || data.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		formato.setLenient(false);
		return formato.parse(data.trim());
	}

	public static String formataDataHora(Date data) {
		return data == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
	}

	public static Date addDias(int dias, Date data) {
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(data);
		calendario.add(Calendar.DAY_OF_MONTH, dias);
		return calendario.getTime();
	}
}
