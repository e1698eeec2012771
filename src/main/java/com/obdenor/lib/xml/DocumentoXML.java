package com.obdenor.lib.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Documento XML (JDOM) con acceso a sus elementos por rutas del tipo "raiz/hijo/nieto".
 */
public class DocumentoXML {

	private Document documento;

	public DocumentoXML(Document documento) {
		this.documento = documento;
	}

	/**
	 * Lee el documento de un archivo; uno que no existe o que no es XML da una IOException.
	 */
	public DocumentoXML(File archivo) throws IOException {
		try {
			documento = new SAXBuilder().build(archivo);
		} catch (JDOMException e) {
			throw new IOException("El archivo " + archivo + " no es un documento XML", e);
		}
	}

	public Document getDocumento() {
		return documento;
	}

	public void setDocumento(Document documento) {
		this.documento = documento;
	}

	public Element getElementoRaiz() {
		return documento.getRootElement();
	}

	public boolean esValido() {
		return documento != null && documento.hasRootElement();
	}

	/**
	 * Devuelve el elemento de la ruta indicada, empezando por el nombre de la raiz, o null si no esta.
	 */
	public Element getElemento(String ruta) {
		String[] nombres = ruta.split("/");
		Element elemento = getElementoRaiz().getName().equals(nombres[0]) ? getElementoRaiz() : null;
		for (int i = 1; i < nombres.length && elemento != null; i++) {
			elemento = elemento.getChild(nombres[i]);
		}
		return elemento;
	}

	/**
	 * Nombre del primer hijo de un elemento que no se llame como el excluido, o "" si no hay.
	 */
	protected static String primerHijo(Element padre, String excluido) {
		if (padre != null) {
			for (Object hijo : padre.getChildren()) {
				String nombre = ((Element) hijo).getName();
				if (!nombre.equals(excluido)) {
					return nombre;
				}
			}
		}
		return "";
	}

	/**
	 * Como getElemento, pero crea los elementos de la ruta que aun no esten.
	 */
	protected Element crearElemento(String ruta) {
		String[] nombres = ruta.split("/");
		Element elemento = getElementoRaiz();
		for (int i = 1; i < nombres.length; i++) {
			Element hijo = elemento.getChild(nombres[i]);
			if (hijo == null) {
				hijo = new Element(nombres[i]);
				elemento.addContent(hijo);
			}
			elemento = hijo;
		}
		return elemento;
	}

	/**
	 * Guarda el documento en el archivo indicado, creando su carpeta si no existe.
	 */
	public void guardarEnArchivo(File archivo) {
		archivo.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream salida = new FileOutputStream(archivo)) {
			new XMLOutputter(Format.getPrettyFormat()).output(documento, salida);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	public String toString() {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(documento);
	}
}
