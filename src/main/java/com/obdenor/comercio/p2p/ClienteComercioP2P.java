package com.obdenor.comercio.p2p;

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
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.pipe.PipeMsgListener;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.util.JxtaBiDiPipe;

/**
* Clase que representa al cliente del servicio de comercio en el que invitamos a otro peer de la red a participar
*
*/
public class ClienteComercioP2P implements PipeMsgListener, SoporteMensajesXML, ParametrosComercioP2P {

	private GrupoDePeers grupo;
	private PeerAdvertisement destinatario=null;
	private PipeAdvertisement tuberiaServicio=null;
	private JxtaBiDiPipe miBiDiPipe;
	private volatile InputStream flujoRecibido;
	private byte[] ultimoMensaje;

	/**
	 *  Constructor protegido de la clase
	 *
	 */
	protected ClienteComercioP2P() {
		// Registering here means every instance, including those built through the public
		// constructor via this(), is registered with MensajeXML as message support.
		MensajeXML.registrarSoporteMensajes(this);
	}

	/**
	 *  Constructor de la clase
	 *
	 * @param grupo  grupo de Peers inicial del cliente
	 */
	public ClienteComercioP2P(GrupoDePeers grupo) {
		this();
		this.grupo = grupo;
	}

	/**
	 *  Método que devuelve el anuncio del Peer destino
	 *
	 * @return    anuncio del Peer destino
	 */
	public PeerAdvertisement getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(PeerAdvertisement destinatario) {
		this.destinatario = destinatario;
		// enviar connects to the pipe found here for the "Comercio" service, so a destination has
		// to be set before sending.
		tuberiaServicio = this.grupo.encontrarServicioDeUnPeer(getServicio(), destinatario);
		System.out.println("tuberia:"+tuberiaServicio);
	}

	/**
	 *  Servicio del peer destino al que se conecta este cliente
	 */
	protected String getServicio() {
		return SERVICIO_COMERCIO;
	}

	/**
	 *  Método que manda un InputStream
	 *
	 * @param mensaje
	 * @exception  ExcepcionP2P
	 */
	public void enviar(InputStream mensaje) throws ExcepcionP2P {
		if(tuberiaServicio == null) {
			System.out.println("Hay que solucionarlo");
		}
		else{
			System.out.println("Esto marcha");
		}
		// Cleared before sending, so only the reply to this message ends the wait in recibir,
		// even when it arrives before recibir is called.
		flujoRecibido = null;
		try {
			// The connected pipe of an earlier send that got no reply is closed before a new one
			// is opened.
			if (miBiDiPipe != null && miBiDiPipe.isBound()) {
				miBiDiPipe.close();
			}
			miBiDiPipe = new JxtaBiDiPipe();
			if(miBiDiPipe != null) {
				System.out.println("Crea la tuberia Bidireccional");
			}
			// Waits up to 60000 ms to connect and registers this object as listener, so replies
			// arrive through pipeMsgEvent. JXTA 2.5 now and then loses the answer to a connection
			// request, so a connection that fails is tried again, three times at most.
			for (int intento = 1; !miBiDiPipe.isBound(); intento++) {
				try {
					miBiDiPipe.connect(grupo.getMiGrupo(), null, tuberiaServicio, 60000, this);
				} catch (IOException e) {
					if (intento == 3) {
						throw e;
					}
					System.out.println("No ha conectado, se intenta de nuevo");
					miBiDiPipe = new JxtaBiDiPipe();
				}
			}
			System.out.println("Ha conectado");
			ultimoMensaje = mensaje.readAllBytes();
			mensaje = new ByteArrayInputStream(ultimoMensaje);
			Message msg = new Message();
			//Empezamos a empaquetar con un InputStreamMessageElement
			InputStreamMessageElement input = new InputStreamMessageElement(ELEMENTO_MENSAJE,null,mensaje,null);
			msg.addMessageElement(ESPACIO_MENSAJE,input);
			
			System.out.println("Vamos a mandar el mensaje por la tuberia");
			miBiDiPipe.sendMessage(msg.clone());
		} catch (Exception e) {
			throw new ExcepcionP2P("Error enviando en el cliente de B2B", e);
		}
	}

	/**
	 *  Método que recibe un InputStream
	 *
	 * @return    InputStream recibido
	 * @exception  ExcepcionP2P
	 */
	public InputStream recibir() throws ExcepcionP2P {
		// Pipes are not reliable in JXTA, so when no reply has come the message is sent once
		// more, on a new connection.
		for (int envio = 1; envio <= 2 && flujoRecibido == null; envio++) {
			if (envio == 2) {
				System.out.println("No ha llegado la respuesta, se envia de nuevo");
				enviar(new ByteArrayInputStream(ultimoMensaje));
			}
			// Polls at most 10 times with 6000 ms pauses, about 60 seconds in all; an interruption
			// ends the wait and keeps the thread's interrupted status.
			for(int i=0; i<10 && flujoRecibido==null; i++) {
				try {
					Thread.sleep(6000);
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ExcepcionP2P("Se ha interrumpido la espera de la respuesta", e);
				}
			}
		}
		
		if(flujoRecibido == null) {
			throw new ExcepcionP2P("No se ha recibido ninguna respuesta en el plazo establecido");
		}
		
		try {
			miBiDiPipe.close();
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		miBiDiPipe = null;
		return flujoRecibido;
	}

	/**
	 *  Método que se ejecuta cuando se recibe un mensaje en la tubería
	 *
	 * @param  evento
	 */
	public void pipeMsgEvent(PipeMsgEvent evento) {
		Message mensaje = evento.getMessage();
		MessageElement elemento = mensaje.getMessageElement(ESPACIO_MENSAJE, ELEMENTO_MENSAJE);
		// Looks up the same namespace and name pair, ESPACIO_MENSAJE and ELEMENTO_MENSAJE, that
		// enviar uses to pack the data.
		flujoRecibido = new ByteArrayInputStream(elemento.getBytes(false));
	}

}
