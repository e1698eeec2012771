/*
 * STAND-IN: replacement for the catalogue server, which is not part of this program. It is the
 * peer named "osito", the group's rendezvous, started through the program's own Pares; it serves
 * the catalogue's pipe and keeps in memory what each peer registered and what each peer's
 * searches found, and answers every request from that.
 */
package com.obdenor.osito;

import com.obdenor.catalogop2p.p2p.ClienteAplicacionServicioCatalogo;
import com.obdenor.catalogop2p.p2p.ClienteServicio;
import com.obdenor.catalogop2p.p2p.ClienteServicioCatalogoP2P;
import com.obdenor.comercio.p2p.ServidorComercio;
import com.obdenor.lib.p2p.GrupoDePeers;
import com.obdenor.lib.p2p.Pares;
import com.obdenor.lib.xml.DocumentoXML;
import com.obdenor.lib.xml.ExcepcionMensajeXML;
import com.obdenor.lib.xml.MensajeXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Servidor del catalogo: el peer "osito".
 */
public class ServidorCatalogo extends ServidorComercio {

	public static final String NOMBRE = "osito";
	public static final int PUERTO = 9701;

	/** Productos que ha registrado cada par. */
	private final Map<String, List<String>> registrados = new HashMap<String, List<String>>();
	/** Productos que encontro la ultima busqueda de cada par, con el par que los registro. */
	private final Map<String, List<Element>> buscados = new HashMap<String, List<Element>>();

	public ServidorCatalogo(GrupoDePeers grupo) {
		super(grupo);
	}

	protected String getServicio() {
		return ClienteServicioCatalogoP2P.SERVICIO_CATALOGO;
	}

	public static void main(String[] args) throws Exception {
		Pares par = new Pares("rendezvous");
		par.limpiarCache();
		par.configuraPeer(NOMBRE, NOMBRE, PUERTO, PUERTO, ClienteAplicacionServicioCatalogo.NOMBRE_GRUPO);
		ServidorCatalogo servidor = new ServidorCatalogo(new GrupoDePeers(par.grupoCatalogo));
		servidor.inicializar();
		System.out.println("Catalogo en marcha");
		while (true) {
			servidor.atender();
		}
	}

	/**
	 * Recibe una peticion y la contesta.
	 */
	void atender() {
		MensajeXML mensaje = new MensajeXML();
		Element respuesta = new Element("respuesta");
		try {
			mensaje.recibirMensajeXML();
			Element peticion = ClienteServicio.contenido(mensaje.getDocumentoXML(), "peticion");
			boolean servida = peticion != null && responder(peticion, respuesta);
			respuesta.setAttribute("estado", servida ? ClienteAplicacionServicioCatalogo.BIEN
					: ClienteAplicacionServicioCatalogo.ERROR);
		} catch (ExcepcionMensajeXML e) {
			System.out.println("No se pudo recibir la peticion: " + e.getCause());
			return;
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			respuesta.removeContent();
			respuesta.setAttribute("estado", ClienteAplicacionServicioCatalogo.EXCEPCION);
		}
		mensaje.setDocumentoXML(new DocumentoXML(ClienteServicio.sobre(respuesta)));
		try {
			mensaje.enviarMensajeXML();
		} catch (ExcepcionMensajeXML e) {
			System.out.println("No se pudo enviar la respuesta: " + e.getCause());
		}
	}

	/**
	 * Hace la operacion pedida y pone en la respuesta los productos que la contestan.
	 * 
	 * @return false si la operacion no es del catalogo
	 */
	private boolean responder(Element peticion, Element respuesta) {
		String operacion = peticion.getAttributeValue("operacion");
		String par = peticion.getAttributeValue("par");
		System.out.println(par + " pide " + operacion);
		List<String> propios = registrados.computeIfAbsent(par, k -> new ArrayList<String>());
		if (ClienteServicio.CAMBIO_ID_PAR.equals(operacion)) {
			String anterior = peticion.getAttributeValue("anterior");
			if (!par.equals(anterior)) {
				List<String> suyos = registrados.remove(anterior);
				if (suyos != null) {
					propios.addAll(suyos);
				}
				List<Element> encontrados = buscados.remove(anterior);
				if (encontrados != null) {
					buscados.put(par, encontrados);
				}
			}
		} else if (ClienteAplicacionServicioCatalogo.REGISTRAR.equals(operacion)) {
			for (Object producto : peticion.getChildren("producto")) {
				String linea = ((Element) producto).getText();
				if (!propios.contains(linea)) {
					propios.add(linea);
				}
			}
			anadir(respuesta, par, propios);
		} else if (ClienteAplicacionServicioCatalogo.ELIMINAR.equals(operacion)) {
			anadir(respuesta, par, propios);
			propios.clear();
		} else if (ClienteAplicacionServicioCatalogo.PRODUCTOSREGISTRADOS.equals(operacion)) {
			anadir(respuesta, par, propios);
		} else if (ClienteAplicacionServicioCatalogo.BUSCAR.equals(operacion)) {
			List<Element> encontrados = new ArrayList<Element>();
			for (Map.Entry<String, List<String>> otro : registrados.entrySet()) {
				if (!otro.getKey().equals(par)) {
					for (String linea : otro.getValue()) {
						encontrados.add(producto(otro.getKey(), linea));
					}
				}
			}
			buscados.put(par, encontrados);
			anadir(respuesta, encontrados);
		} else if (ClienteAplicacionServicioCatalogo.PRODUCTOSBUSCADOS.equals(operacion)) {
			anadir(respuesta, buscados.getOrDefault(par, new ArrayList<Element>()));
		} else {
			return false;
		}
		return true;
	}

	private static Element producto(String par, String linea) {
		return new Element("producto").setAttribute("par", par).setText(linea);
	}

	private static void anadir(Element respuesta, String par, List<String> lineas) {
		for (String linea : lineas) {
			respuesta.addContent(producto(par, linea));
		}
	}

	private static void anadir(Element respuesta, List<Element> productos) {
		for (Element producto : productos) {
			respuesta.addContent((Element) producto.clone());
		}
	}
}
