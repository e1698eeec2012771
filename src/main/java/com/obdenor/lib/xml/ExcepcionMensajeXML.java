package com.obdenor.lib.xml;

/**
 * Excepcion que se produce al enviar o recibir un mensaje XML.
 */
public class ExcepcionMensajeXML extends Exception {

	public ExcepcionMensajeXML(String mensaje, Exception causa) {
		super(mensaje, causa);
	}
}
