package com.obdenor.catalogop2p.p2p;

import com.obdenor.lib.soap.ExcepcionMensajeSOAP;
import com.obdenor.lib.xml.DocumentoXML;
import com.obdenor.lib.xml.ExcepcionMensajeXML;
import com.obdenor.lib.xml.MensajeXML;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Cliente SOAP del servicio de catalogo, sobre el soporte de mensajes registrado (el cliente
 * P2P del catalogo). Cada peticion es un elemento "peticion" con la operacion y el par que la
 * hace; cada respuesta, un elemento "respuesta" con su estado y los productos, cada uno con el
 * par que lo registro.
 */
public class ClienteServicio {

	public static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
	public static final String CAMBIO_ID_PAR = "cambioIdPar";

	/**
	 * Pide al catalogo que pase lo que registro el par anterior al par ultimo.
	 * 
	 * @return true si el catalogo acepta la peticion
	 */
	public boolean cambioIdPar(String anterior, String ultimo) throws ExcepcionMensajeSOAP {
		Element peticion = peticion(CAMBIO_ID_PAR, ultimo);
		peticion.setAttribute("anterior", anterior);
		return ClienteAplicacionServicioCatalogo.BIEN.equals(intercambiar(peticion).getAttributeValue("estado"));
	}

	/**
	 * Hace una operacion del catalogo en nombre del par y muestra la respuesta. REGISTRAR manda
	 * los productos de NUESTROSPRODUCTOS; BUSCAR guarda los encontrados en PROVEEDORES.
	 */
	public void invocarServicio(String operacion, String par) throws ExcepcionMensajeSOAP {
		Element peticion = peticion(operacion, par);
		if (ClienteAplicacionServicioCatalogo.REGISTRAR.equals(operacion)) {
			for (String producto : leerLineas(ClienteAplicacionServicioCatalogo.NUESTROSPRODUCTOS)) {
				peticion.addContent(new Element("producto").setText(producto));
			}
		}
		Element respuesta = intercambiar(peticion);
		System.out.println(respuesta.getAttributeValue("estado"));
		List productos = respuesta.getChildren("producto");
		for (Object producto : productos) {
			System.out.println(((Element) producto).getAttributeValue("par") + ": " + ((Element) producto).getText());
		}
		if (ClienteAplicacionServicioCatalogo.BUSCAR.equals(operacion)) {
			guardarProveedores(productos);
		}
	}

	/**
	 * Guarda los productos encontrados con el formato de PROVEEDORES: id, descripcion, nombre del
	 * proveedor, precio y el resto de los campos del producto, terminados en "null".
	 */
	private static void guardarProveedores(List productos) throws ExcepcionMensajeSOAP {
		try (PrintWriter salida = new PrintWriter(ClienteAplicacionServicioCatalogo.PROVEEDORES)) {
			for (Object objeto : productos) {
				Element producto = (Element) objeto;
				String campos = producto.getText().substring(0, producto.getText().indexOf("final2:"));
				int tercero = campos.indexOf(':', campos.indexOf(':') + 1) + 1;
				salida.println(campos.substring(0, tercero) + producto.getAttributeValue("par") + ":"
						+ campos.substring(tercero) + "null:");
			}
		} catch (IOException e) {
			throw new ExcepcionMensajeSOAP("No se pudo guardar " + ClienteAplicacionServicioCatalogo.PROVEEDORES, e);
		}
	}

	private static List<String> leerLineas(String archivo) {
		try {
			return Files.readAllLines(new File(archivo).toPath());
		} catch (IOException e) {
			System.out.println("No se pudo leer " + archivo);
			return Collections.emptyList();
		}
	}

	private static Element peticion(String operacion, String par) {
		Element peticion = new Element("peticion");
		peticion.setAttribute("operacion", operacion);
		peticion.setAttribute("par", par);
		return peticion;
	}

	/**
	 * Sobre SOAP con el contenido dado en su cuerpo.
	 */
	public static Document sobre(Element contenido) {
		Element cuerpo = new Element("Body", SOAP);
		cuerpo.addContent(contenido);
		Element sobre = new Element("Envelope", SOAP);
		sobre.addContent(cuerpo);
		return new Document(sobre);
	}

	/**
	 * Contenido del cuerpo de un sobre SOAP con ese nombre, o null si no lo lleva.
	 */
	public static Element contenido(DocumentoXML sobre, String nombre) {
		Element cuerpo = sobre.getElementoRaiz().getChild("Body", SOAP);
		return cuerpo == null ? null : cuerpo.getChild(nombre);
	}

	private Element intercambiar(Element peticion) throws ExcepcionMensajeSOAP {
		MensajeXML mensaje = new MensajeXML();
		mensaje.setDocumentoXML(new DocumentoXML(sobre(peticion)));
		try {
			mensaje.enviarMensajeXML();
			mensaje.recibirMensajeXML();
		} catch (ExcepcionMensajeXML e) {
			throw new ExcepcionMensajeSOAP("Fallo el intercambio SOAP con el catalogo", e);
		}
		Element respuesta = contenido(mensaje.getDocumentoXML(), "respuesta");
		if (respuesta == null) {
			throw new ExcepcionMensajeSOAP("La respuesta del catalogo no es un mensaje SOAP valido");
		}
		return respuesta;
	}
}
