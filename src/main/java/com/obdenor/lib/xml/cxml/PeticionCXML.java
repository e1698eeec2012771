/*
 * Builds and reads a cXML request on top of DocumentoXML's path helpers. The constructor creates
 * the root with payloadID and timestamp, then the From, To and Sender credentials and the Request
 * element. Setters reach deeper nodes through crearElemento, which adds any node that is still
 * missing, so they can be called in any order. The text getters use getElemento and return null
 * when a node is absent.
 */
package com.obdenor.lib.xml.cxml;

import com.obdenor.lib.utiles.FactoriaAleatoria;
import com.obdenor.lib.utiles.FechaISO8601;
import com.obdenor.lib.xml.DocumentoXML;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Peticion cXML: raiz "cXML" con payloadID y timestamp, una cabecera (Header) con las
 * credenciales From, To y Sender, y un Request con el tipo de peticion.
 */
public class PeticionCXML extends DocumentoXML {

	/**
	 * Paths start with the root name because getElemento checks it against the root and
	 * crearElemento skips it.
	 */
	private static final String FROM = "cXML/Header/From/Credential";
	private static final String TO = "cXML/Header/To/Credential";
	private static final String SENDER = "cXML/Header/Sender/Credential";
	private static final String REQUEST = "cXML/Request";

	public PeticionCXML() {
		super(documentoCXML());
		crearElemento(FROM);
		crearElemento(TO);
		crearElemento(SENDER);
		crearElemento(REQUEST);
	}

	/**
	 * Documento cXML vacio, con su identificador (payloadID) y su fecha.
	 */
	static Document documentoCXML() {
		Element raiz = new Element("cXML");
		// payloadID is the millisecond clock, a dot, and the ten random digits from
		// FactoriaAleatoria.
		raiz.setAttribute("payloadID", System.currentTimeMillis() + "." + FactoriaAleatoria.cadenaNumericaAleatoria());
		raiz.setAttribute("timestamp", FechaISO8601.fechaISO());
		return new Document(raiz);
	}

	public void setIdentidadFrom(String identidad) {
		crearElemento(FROM + "/Identity").setText(identidad);
	}

	public void setIdentidadTo(String identidad) {
		crearElemento(TO + "/Identity").setText(identidad);
	}

	public void setIdentidadSender(String identidad) {
		crearElemento(SENDER + "/Identity").setText(identidad);
	}

	public void setDominioCredencialFrom(String dominio) {
		crearElemento(FROM).setAttribute("domain", dominio);
	}

	public void setDominioCredencialTo(String dominio) {
		crearElemento(TO).setAttribute("domain", dominio);
	}

	public void setDominioCredencialSender(String dominio) {
		crearElemento(SENDER).setAttribute("domain", dominio);
	}

	public void setClaveSender(String clave) {
		crearElemento(SENDER + "/SharedSecret").setText(clave);
	}

	public void setAgente(String agente) {
		crearElemento("cXML/Header/Sender/UserAgent").setText(agente);
	}

	public void setTipoPeticion(Element tipo) {
		// setContent replaces whatever the Request held, so only the last type given remains.
		crearElemento(REQUEST).setContent(tipo);
	}

	public String getIdentidadTo() {
		return texto(TO + "/Identity");
	}

	public String getIdentidadSender() {
		return texto(SENDER + "/Identity");
	}

	public String getClaveSender() {
		return texto(SENDER + "/SharedSecret");
	}

	/**
	 * Nombre del elemento que lleva el Request (OrderRequest, ProfileRequest...), o "" si no lleva.
	 */
	public String getTipoPeticionEnString() {
		// Passing null as the excluded name makes every child count, so the first child's name is
		// returned.
		return primerHijo(getElemento(REQUEST), null);
	}

	private String texto(String ruta) {
		Element elemento = getElemento(ruta);
		return elemento == null ? null : elemento.getText();
	}
}
