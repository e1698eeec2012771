package com.obdenor.lib.utiles;

import java.security.SecureRandom;

/**
 * Valores aleatorios.
 */
public class FactoriaAleatoria {

	private static final SecureRandom aleatorio = new SecureRandom();

	/**
	 * @return una cadena de diez cifras al azar
	 */
	public static String cadenaNumericaAleatoria() {
		return String.valueOf(1000000000L + (aleatorio.nextLong() & Long.MAX_VALUE) % 9000000000L);
	}
}
