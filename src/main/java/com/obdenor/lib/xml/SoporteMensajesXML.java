package com.obdenor.lib.xml;

import com.obdenor.lib.p2p.ExcepcionP2P;

import java.io.InputStream;

/**
 * Transporte sobre el que MensajeXML envia y recibe sus documentos.
 */
public interface SoporteMensajesXML {

	void enviar(InputStream mensaje) throws ExcepcionP2P;

	InputStream recibir() throws ExcepcionP2P;
}
