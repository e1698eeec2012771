package com.obdenor.comercio.p2p;

/**
 * Lo que comparten los dos extremos del comercio P2P: el servicio y el elemento de los mensajes.
 */
public interface ParametrosComercioP2P {

	String SERVICIO_COMERCIO = "Comercio";
	String ESPACIO_MENSAJE = "B2BServicio";
	String ELEMENTO_MENSAJE = "TagDatos";
}
