package com.obdenor.lib.p2p;

/**
 * Excepcion que se produce en las operaciones P2P (JXTA) de la aplicacion.
 */
public class ExcepcionP2P extends Exception {

	public ExcepcionP2P(String mensaje) {
		super(mensaje);
	}

	public ExcepcionP2P(String mensaje, Exception causa) {
		super(mensaje, causa);
	}
}
