/*
 * Holds the status codes of cXML service replies, each a three-string array of code, reason text
 * and user message.
 */
package com.obdenor.comercio.cxml;

/**
 * Codigos de estado de las respuestas del servicio cXML: codigo, texto y mensaje.
 */
public class CodigosStatusServicioCXML {

	/**
	 * The reply handler compares element 0 with a received code, and only this entry gives an
	 * information dialog.
	 */
	public static final String[] CORRECTO_OK = { "200", "OK", "La compra se ha realizado correctamente" };
	public static final String[] ERROR_PETICION_INCORRECTA = { "400", "Bad Request", "La peticion no se ha podido procesar" };
	public static final String[] ERROR_CREDENCIALES = { "401", "Unauthorized", "La clave del comprador no es valida" };
	public static final String[] ERROR_PAGO = { "402", "Payment Required", "La peticion no incluye el medio de pago" };
	public static final String[] ERROR_PRODUCTO = { "404", "Not Found", "El producto no es de este proveedor" };
}
