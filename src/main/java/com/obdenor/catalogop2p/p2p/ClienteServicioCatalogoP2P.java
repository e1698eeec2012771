package com.obdenor.catalogop2p.p2p;

import com.obdenor.comercio.p2p.ClienteComercioP2P;
import com.obdenor.lib.p2p.GrupoDePeers;

/**
 * Cliente P2P del servicio de catalogo: la misma tuberia que el cliente de comercio, hacia el
 * servicio "Catalogo" del peer destino. Se registra como soporte de los mensajes XML.
 */
public class ClienteServicioCatalogoP2P extends ClienteComercioP2P {

	public static final String SERVICIO_CATALOGO = "Catalogo";

	public ClienteServicioCatalogoP2P(GrupoDePeers grupo) {
		super(grupo);
	}

	protected String getServicio() {
		return SERVICIO_CATALOGO;
	}
}
