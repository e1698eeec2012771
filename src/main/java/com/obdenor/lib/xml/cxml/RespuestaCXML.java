package com.obdenor.lib.xml.cxml;

import com.obdenor.lib.xml.DocumentoXML;

import org.jdom.Element;

/**
 * Respuesta cXML: raiz "cXML" con un Response que lleva el Status y el tipo de respuesta.
 */
public class RespuestaCXML extends DocumentoXML {

	private static final String RESPONSE = "cXML/Response";
	private static final String STATUS = "Status";

	public RespuestaCXML() {
		super(PeticionCXML.documentoCXML());
		crearElemento(RESPONSE + "/" + STATUS);
	}

	public void setStatus(String codigo, String mensaje, String texto) {
		Element status = crearElemento(RESPONSE + "/" + STATUS);
		status.setAttribute("code", codigo);
		status.setAttribute("text", texto);
		status.setText(mensaje);
	}

	public void setTipoRespuesta(Element tipo) {
		Element respuesta = crearElemento(RESPONSE);
		respuesta.removeChild(getTipoRespuestaEnString());
		respuesta.addContent(tipo);
	}

	/**
	 * Nombre del elemento del Response que no es el Status, o "" si no lleva.
	 */
	public String getTipoRespuestaEnString() {
		return primerHijo(getElemento(RESPONSE), STATUS);
	}

	public String getCodigoStatus() {
		Element status = getElemento(RESPONSE + "/" + STATUS);
		return status == null ? null : status.getAttributeValue("code");
	}
}
