package com.obdenor.lib.soap;

/**
 * Excepcion que se produce cuando falla un intercambio de mensajes SOAP.
 */
public class ExcepcionMensajeSOAP extends Exception {

	public ExcepcionMensajeSOAP(String mensaje) {
		super(mensaje);
	}

	public ExcepcionMensajeSOAP(String mensaje, Exception causa) {
		super(mensaje, causa);
	}
}
