package gov.pr.celepar.sentinela.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Resumos MD5 das senhas, no mesmo formato da função hex_md5 do JavaScript do formulário de login
 * (32 dígitos hexadecimais minúsculos dos bytes ISO-8859-1), e geração do código de segurança da
 * sessão.
 */
public class Criptografia {

	private static final SecureRandom random = new SecureRandom();

	public static String criptografar(String texto) {
		try {
			// Characters outside ISO-8859-1 are replaced by '?' before hashing.
			byte[] resumo = MessageDigest.getInstance("MD5").digest(texto.getBytes("ISO-8859-1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : resumo) {
				// Two lowercase hex digits per byte, high nibble first; & 0xF drops sign
				// extension, so byte -1 becomes "ff". Leading zeros are kept: 16 bytes give 32
				// characters.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and ISO-8859-1 are required on every Java platform, so these catches should not
			// be reached.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gera o código de segurança da sessão: 32 dígitos hexadecimais aleatórios.
	 */
	public String generateSecurityCode() {
		return criptografar(Long.toString(random.nextLong()) + System.nanoTime());
	}
}
