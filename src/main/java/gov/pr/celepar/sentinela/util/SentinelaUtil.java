package gov.pr.celepar.sentinela.util;

import com.lowagie.text.html.HtmlEncoder;

import gov.pr.celepar.sentinela.pojo.Grupo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SentinelaUtil {
	/**
	 * Converte o valor-hora para uma String formatada.
	 * 
	 * @param valor
	 * @return
	 */
	public static String getHoraFromMinutos(int valor) {
		// Example: 125 gives "02:05" and 6000 gives "100:00". A negative value gives "", because
		// the sum of hours and minutes is then below zero.
		StringBuffer sb = new StringBuffer("");
		int ptInt = valor / 60;
		int ptQueb = valor - (60 * ptInt);

		if ((ptInt + ptQueb) >= 0) {
			// converte minutos para hora
			sb.append((ptInt < 10 ? "0" + ptInt : "" + ptInt)).append(":").append(
																					(ptQueb < 10 ? "0"
																													+ ptQueb
																												: ""
																														+ ptQueb));
		}
		return sb.toString();
	}

	/**
	 * Converte a hora no formato String para o número de minutos correspondente.
	 * 
	 * @param hora
	 * @return
	 */
	public static int getMinutosFromHora(String hora) {
		if (hora == null)
			return -1;
		int iPtInt = 0;
		int iPtQueb = 0;

		// Splits at the first char 58. If it is missing, substring(0, -1) throws, as does a part
		// that is not a number, and 0 is returned. Null gives -1.
		try {
			int iIndice = hora.indexOf(58);
			String pt1 = hora.substring(0, iIndice);
			String pt2 = hora.substring(iIndice + 1, hora.length());
			iPtInt = Integer.parseInt(pt1);
			iPtQueb = Integer.parseInt(pt2);
		} catch (Exception e) {
			return 0;
		}
		// converte minutos: MM = 60(HH) + mm(minutos)
		return iPtInt * 60 + iPtQueb;
	}

	public static String retiraParametrosURL(String url) {
		String res = null;

		if (url == null)
			return null;

		// Cuts from the first '?' on, so "a/b?x=1" gives "a/b".
		int indice = url.indexOf('?');
		if (indice < 0) {
			res = url;
		} else {
			res = url.substring(0, indice);
		}

		return res;
	}

	/**
	 * PRECONDIÇÃO: Tamanho sempre será inteiro maior ou igual a param.length. 
	 * @param param
	 * @param tamanho 
	 * @param caractere
	 * @return
	 */
	public static String addCharBefore(String param, char caractere, int tamanho) {
		// Example: ("7", '0', 3) gives "007". A null param counts as "". A negative tamanho
		// throws.
		StringBuilder sb = new StringBuilder(tamanho);
		sb.append(param != null ? param : "");
		while (sb.length() < tamanho) {
			sb.insert(0, caractere);
		}
		return sb.toString();
	}
	

	/**
	 * Encoda uma String argumento para códigos HTML, retorna uma String equivalente
	 * onde todas as letras especiais possuem equivalentes codificados, inclusive codifica
	 * "{".
	 * 
	 * @param arg
	 * @return
	 */
	public static String encodeHtml(String arg) {
		if (arg == null) {
			return null;
		}
		// The brace is replaced after encoding, so the '&' it adds is not encoded again.
		return HtmlEncoder.encode(arg).replace("{", "&#123;");
	}

	public static boolean existsUrl(String URLName) {
		try {
			// This setting is static and affects every HttpURLConnection in the JVM.
			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			int respCode = con.getResponseCode();
			con.disconnect();
			return (respCode == HttpURLConnection.HTTP_OK) || (respCode != HttpURLConnection.HTTP_INTERNAL_ERROR)
					&& (respCode != HttpURLConnection.HTTP_FORBIDDEN)
					&& (respCode != HttpURLConnection.HTTP_NO_CONTENT)
					&& (respCode != HttpURLConnection.HTTP_UNAVAILABLE) && (respCode != HttpURLConnection.HTTP_NOT_FOUND);
		} catch (SSLHandshakeException sslE) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	 public static String formatarTextoParaHTML(String texto) {
		String ret = texto;
		if (StringUtils.isNotEmpty(ret)) {
			// "\r\n" must be replaced before "\n" and "\r", or a CRLF would become two line
			// breaks.
			ret = substituirPadrao("\r\n", "<br/>", ret);
			ret = substituirPadrao("\n", "<br/>", ret);
			ret = substituirPadrao("\r", "<br/>", ret);
			ret = substituirPadrao("'", "\"", ret);
		}
		// Null, empty, or the literal text "null" all give the fallback message.
		if ("null".equals(texto) || StringUtils.isEmpty(ret)){
			ret="Não houve retorno de texto";
		}

		return ret;
	}

	public static String retiraXSSHtml(String texto) {
		// On any exception the input is returned unchanged.
		try {
			
			texto = StringEscapeUtils.escapeHtml(texto);
		} catch (Exception e) {
		}
		return texto;
	}

	public static String substituirPadrao(String padrao, String substituto, String frase) {
		// padrao is a regular expression, and '$' and '\' in substituto are special. The pattern
		// is compiled on every call.
		return Pattern.compile(padrao).matcher(frase).replaceAll(substituto);
	}

	
	/**
	 * Retorna string no formato 1,2,3... a partir de um array de objetos
	 *
	 * @param array
	 * @param separador
	 * @param decrescente &nbsp;&nbsp;&nbsp;  
	 * <b>true</b> = a string é montada de forma decrescente.<br> 
	 * <b>false</b> = a string é montada de forma ascendente. 
	 * @return
	 */
	public static StringBuilder arrayToString(Object[] array, char separador, boolean decrescente) {
		// A null array gives null, and an empty one gives an empty builder. Example: [1,2,3] with
		// ',' and decrescente=true gives "3,2,1".
		StringBuilder sb = null;
		if (array != null) {
			int size = array.length;
			sb = new StringBuilder(array.length * 5);
			if(size>0){
				if(decrescente){
					int lim = size-1;
					sb.append(array[lim]);
					for (int i = lim-1; i > -1; i--) {
						sb.append(separador);
						sb.append(array[i]);
					}
				}else{
					sb.append(array[0]);
					for (int i = 1; i < size; i++) {
						sb.append(separador);
						sb.append(array[i]);
					}
				}
				
			}
		}
		return sb;
	}
	
	/**
	 * Retorna string no formato 1,2,3... a partir da coleção de Grupo
	 *
	 * @param grupos Coleção de grupos
	 * @param separador
	 * @param decrescente &nbsp;&nbsp;&nbsp;  
	 * <b>true</b> = a string é montada de forma decrescente.<br> 
	 * <b>false</b> = a string é montada de forma ascendente. 
	 *
	 * @return
	 */
	public static StringBuilder arrayToString(Collection<Grupo> grupos, char separador, boolean decrescente) {
		// A null collection throws. A group with a null code appears as "null".
		Long[] codGrupos = new Long[grupos.size()];
		int i = 0;
		Iterator<Grupo> iterator = grupos.iterator(); 
		while (iterator.hasNext()) {
			Grupo grupo = iterator.next();
			codGrupos[i++] = grupo.getCodigo();
		}
		return SentinelaUtil.arrayToString(codGrupos, separador, decrescente);
	}

	/**
	 * Retorna string no formato 1,2,3... a partir de um array de long
	 * 
	 * @param array
	 * @param separador
	 * @param decrescente &nbsp;&nbsp;&nbsp;  
	 * <b>true</b> = a string é montada de forma decrescente.<br> 
	 * <b>false</b> = a string é montada de forma ascendente. 
	 * @return
	 */
	public static StringBuilder arrayToString(long[] array, char separador, boolean decrescente) {
		StringBuilder sb = null;
		if (array != null) {
			int size = array.length;
			sb = new StringBuilder(array.length * 5);
			if(size>0){
				if(decrescente){
					int lim = size-1;
					sb.append(array[lim]);
					for (int i = lim-1; i > -1; i--) {
						sb.append(separador);
						sb.append(array[i]);
					}
				}else{
					sb.append(array[0]);
					for (int i = 1; i < size; i++) {
						sb.append(separador);
						sb.append(array[i]);
					}
				}
				
			}
		}
		return sb;
	}

	/**
	 * Always joins in reverse order with commas: {"a","b"} gives "b,a". A null array throws.
	 */
	public static StringBuilder carregarArrayCodString(String[] cod) {
		StringBuilder str = new StringBuilder("");
		int size = cod.length;
		int lim = size-1;
		for (int i = lim; i > -1; i--) {
			str.append(cod[i]);
			if(i>0){
				str.append(",");
			}
		}
		return str;
	}
	
	/**
	 * Remove a acentuação de uma string.
	 * 
	 * @param texto
	 * @return
	 * @throws Exception
	 */
	public static String removerAcentuacao(String texto) throws Exception {
		// The first char of each row replaces the others in that row. The last row turns loose
		// accent marks into spaces.
		char[][] acentos = { { 'a', 'á', 'à', 'â', 'ã', 'ä' }, { 'c', 'ç' },{ 'e', 'é', 'è', 'ê', 'ë' }, 
							 { 'i', 'í', 'ì', 'î', 'ï' },{ 'o', 'ó', 'ò', 'ô', 'õ', 'ö' }, { 'u', 'ú', 'ù', 'û','ü' }, 
							 { 'n', 'ñ' }, { 'y', 'ý', 'ÿ' }, {' ', '~', '^', '¨', '´','`' }};
		int i;
		int j;
		int index;

		if (texto == null)
			return null;

		for (i = 0; i < acentos.length; i++) {
			for (j = 1; j < acentos[i].length; j++) {
				// Repeats until neither the lowercase nor the uppercase form remains. Uppercase
				// matches are replaced with the uppercase base letter.
				while ((texto.indexOf(acentos[i][j]) != -1)
						|| (texto.indexOf(String.valueOf(acentos[i][j]).toUpperCase()) != -1)) {
					if ((index = texto.indexOf(acentos[i][j])) > -1) {
						texto = texto.substring(0, index) + acentos[i][0]
								+ texto.substring(index + 1, texto.length());
					} else if ((index = texto.indexOf(String.valueOf(acentos[i][j]).toUpperCase())) > -1) {
						texto = texto.substring(0, index) + String.valueOf(acentos[i][0]).toUpperCase()
								+ texto.substring(index + 1, texto.length());
					}
				}
			}
		}
		return texto;
	}
}
