package com.obdenor.lib.xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.jdom.input.SAXBuilder;

/**
 * Mensaje que lleva un documento XML a traves del soporte de mensajes registrado.
 */
public class MensajeXML {

	private static SoporteMensajesXML soporte;

	private DocumentoXML documento;

	/**
	 * Registra el transporte que usaran todos los mensajes desde ahora.
	 */
	public static void registrarSoporteMensajes(SoporteMensajesXML nuevoSoporte) {
		soporte = nuevoSoporte;
	}

	public DocumentoXML getDocumentoXML() {
		return documento;
	}

	public void setDocumentoXML(DocumentoXML documento) {
		this.documento = documento;
	}

	public void enviarMensajeXML() throws ExcepcionMensajeXML {
		try {
			soporte.enviar(new ByteArrayInputStream(documento.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new ExcepcionMensajeXML("No se pudo enviar el mensaje XML", e);
		}
	}

	public void recibirMensajeXML() throws ExcepcionMensajeXML {
		try {
			documento = new DocumentoXML(new SAXBuilder().build(soporte.recibir()));
		} catch (Exception e) {
			throw new ExcepcionMensajeXML("No se pudo recibir el mensaje XML", e);
		}
	}
}
