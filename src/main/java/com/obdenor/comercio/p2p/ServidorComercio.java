package com.obdenor.comercio.p2p;

import com.obdenor.comercio.cxml.ServicioCXML;
import com.obdenor.lib.p2p.ExcepcionP2P;
import com.obdenor.lib.p2p.GrupoDePeers;
import com.obdenor.lib.xml.MensajeXML;
import com.obdenor.lib.xml.SoporteMensajesXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.jxta.endpoint.InputStreamMessageElement;
import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.peergroup.PeerGroup;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.util.JxtaBiDiPipe;
import net.jxta.util.JxtaServerPipe;

/**
 * Extremo vendedor del comercio: escucha en la tuberia de su servicio, de la que se conecta
 * ClienteComercioP2P, y es el soporte de los mensajes XML del servicio cXML de este peer. Cada
 * peticion llega por una conexion, y la respuesta vuelve por la misma.
 */
public class ServidorComercio implements SoporteMensajesXML, ParametrosComercioP2P {

	private static final int ESPERA_MENSAJE = 60000;

	private final GrupoDePeers grupo;
	private JxtaServerPipe servidor;
	private JxtaBiDiPipe conexion;

	public ServidorComercio(GrupoDePeers grupo) {
		this.grupo = grupo;
	}

	/**
	 * Servicio en cuya tuberia escucha este servidor.
	 */
	protected String getServicio() {
		return SERVICIO_COMERCIO;
	}

	/**
	 * Abre la tuberia del servicio y registra este servidor como soporte de los mensajes XML.
	 */
	public void inicializar() throws ExcepcionP2P {
		PeerGroup miGrupo = grupo.getMiGrupo();
		try {
			servidor = new JxtaServerPipe(miGrupo,
					grupo.encontrarServicioDeUnPeer(getServicio(), miGrupo.getPeerAdvertisement())) {
				// Without the "direct" offer both ends talk through the endpoint router, over the
				// connections the peers already have. A direct messenger opens a new TCP connection
				// for every request, and JXTA 2.5 on Java 17 now and then loses a message on one.
				public void pipeMsgEvent(PipeMsgEvent evento) {
					MessageElement directo = evento.getMessage().getMessageElement("JXTABIP", "direct");
					if (directo != null) {
						evento.getMessage().removeMessageElement(directo);
					}
					super.pipeMsgEvent(evento);
				}
			};
			servidor.setPipeTimeout(0);
		} catch (IOException e) {
			throw new ExcepcionP2P("No se pudo abrir la tuberia del servicio " + getServicio(), e);
		}
		MensajeXML.registrarSoporteMensajes(this);
	}

	/**
	 * Atiende peticiones de compra con el servicio cXML de este peer hasta que el usuario no
	 * quiere seguir, y cierra la tuberia.
	 */
	public void ejecutar() throws ExcepcionP2P {
		System.out.println("Esperando peticiones de compra");
		new ServicioCXML(grupo.getMiGrupo().getPeerName()).ejecutarServicio();
		try {
			servidor.close();
		} catch (IOException e) {
			throw new ExcepcionP2P("No se pudo cerrar la tuberia del servicio " + getServicio(), e);
		}
	}

	/**
	 * Espera la siguiente conexion y devuelve los datos de su mensaje.
	 */
	public InputStream recibir() throws ExcepcionP2P {
		try {
			conexion = null;
			JxtaBiDiPipe nueva = servidor.accept();
			Message mensaje = nueva.getMessage(ESPERA_MENSAJE);
			MessageElement elemento = mensaje == null ? null : mensaje.getMessageElement(ESPACIO_MENSAJE, ELEMENTO_MENSAJE);
			if (elemento == null) {
				throw new ExcepcionP2P("No se ha recibido ningun mensaje en el plazo establecido");
			}
			conexion = nueva;
			return new ByteArrayInputStream(elemento.getBytes(false));
		} catch (IOException | InterruptedException e) {
			throw new ExcepcionP2P("Error recibiendo en el servidor de B2B", e);
		}
	}

	/**
	 * Envia los datos por la conexion de la ultima peticion recibida. La cierra el cliente cuando
	 * tiene la respuesta: JXTA entrega en paralelo los mensajes de una conexion, y un cierre
	 * enviado aqui tras la respuesta podia llegar antes que ella y descartarla.
	 */
	public void enviar(InputStream datos) throws ExcepcionP2P {
		if (conexion == null) {
			throw new ExcepcionP2P("No hay ninguna conexion por la que responder");
		}
		try {
			Message mensaje = new Message();
			mensaje.addMessageElement(ESPACIO_MENSAJE, new InputStreamMessageElement(ELEMENTO_MENSAJE, null, datos, null));
			conexion.sendMessage(mensaje);
		} catch (IOException e) {
			throw new ExcepcionP2P("Error enviando en el servidor de B2B", e);
		}
	}
}
