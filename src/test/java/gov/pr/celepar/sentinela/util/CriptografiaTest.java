/*
 * Pins criptografar to fixed 32-digit hex digests, including empty input and a non-ASCII
 * character, and checks the two-step login key built from a code and the stored digest. It also
 * requires generateSecurityCode to return 32 lowercase hex digits and to differ between two calls.
 */
package gov.pr.celepar.sentinela.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CriptografiaTest {

	@Test
	public void resumoMd5EmHexadecimalMinusculoDosBytesIso88591() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Criptografia.criptografar(""));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", Criptografia.criptografar("The quick brown fox jumps over the lazy dog"));
		assertEquals("2aabc2a414d95bc020c07901cb628197", Criptografia.criptografar("jo\u00e3o"));
	}

	@Test
	public void chaveDoLoginComCodigoDeSeguranca() {
		// senha gravada = md5(login + senha); chave enviada = md5(codigo + senha gravada)
		String senhaGravada = Criptografia.criptografar("maria" + "segredo1");
		assertEquals("50053164f3f44ec406bb1d326054ffb6", senhaGravada);
		// The key chains digests: the code text concatenated with the stored digest is hashed
		// again.
		assertEquals("203824f5fddfb24be4710020055b6e0a", Criptografia.criptografar("c0d1g0" + senhaGravada));

		String codigo = new Criptografia().generateSecurityCode();
		assertTrue(codigo.matches("[0-9a-f]{32}"));
		// Two separate instances must not produce the same code.
		assertNotEquals(codigo, new Criptografia().generateSecurityCode());
	}
}
