package com.obdenor.comercio.p2p;

import com.obdenor.lib.p2p.GrupoDePeers;
import com.obdenor.lib.utiles.FactoriaAleatoria;
import com.obdenor.lib.utiles.FechaISO8601;
import com.obdenor.lib.xml.DocumentoXML;
import com.obdenor.lib.xml.ExcepcionMensajeXML;
import com.obdenor.lib.xml.MensajeXML;
import com.obdenor.lib.xml.cxml.PeticionCXML;
import com.obdenor.lib.xml.cxml.RespuestaCXML;
import com.obdenor.manejadores.ManejadoresMensajesSoap;
import com.obdenor.ventanas.gestorVentanas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

import net.jxta.protocol.PeerAdvertisement;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Buyer side of the trade: finds a provider peer by name, builds a cXML OrderRequest from the
 * provider and buyer arrays, sends it and handles the reply.
 */
public class ClienteCompra {
	//constantes necesarias para la clase
	public static final String DOMINIO_COMERCIOP2P="Comercio-Id";
	private final String AGENTE="Agente ComercioP2P v1.0";
    public static final String CLAVES="claves.xml.txt";
    //definimos una variable de tipo ClienteComercio que usaremos para enviar las peticiones de compra al servidor
    ClienteComercioP2P cliente=null;
    private static final String RESPUESTA_COMPRA="OrderResponse";

	/**
	 * Constructor de la clase ClienteCompra
	 * @param <b>grupo</b> grupo de Peers en el que se encuentra el cliente.
	 * @see ClienteComercioP2P
	 * 
	 */
	public ClienteCompra(GrupoDePeers grupo) {
		cliente=new ClienteComercioP2P(grupo);
		System.out.println("Creamos el cliente del comercio");
		
	}
	/**
	 * Método encargado de buscar al comerciante, a partir del ID obtenido de los datos del formulario
	 * @param <b>grupo</b> grupo de Peers
	 * @param <b>proveedor</b> proveedor al que se logueará el usuario.
	 * @see ClienteComercio
	 *
	 */
	public void buscarComerciante(GrupoDePeers grupo,String[] proveedor,String[] comprador) {
		
		// Discovery is started before reading the cache; the cache lookup then matches the peers'
		// Name field against proveedor[2].
		grupo.descubrirPeers(null, null);
		Enumeration enumPeers = grupo.descubrirPeersDelCache("Name",proveedor[2]);
		if(enumPeers!=null){
			System.out.println("Se ha encontrado algo");
		}
		

		//Recorremos todos los Peers con los que encontramos coincidencias
		//e intentamos realizar la gestion con ellos
		boolean salir = false;
		// Stops at the first peer for which realizarGestion returns true or when the enumeration
		// runs out; a null enumeration skips the loop.
		while(enumPeers != null && enumPeers.hasMoreElements() && !salir) {
			System.out.println("Probemos con este anuncio");
			PeerAdvertisement anuncio = (PeerAdvertisement) enumPeers.nextElement();
			System.out.println(anuncio);
			//probamos a ver si con este peer soy capaz de realizar la gestion
			cliente.setDestinatario(anuncio); //se queda en tuberiaServicio la tubería con la que se puede conectar
			salir=realizarGestion(proveedor,comprador);
			//se hace la gestion de la compra
		}
		
	}
	/**
	 * Método que realiza la gestión de la compra: envía la petición de compra y recibe el mensaje con la respuesta de compra
	 * @param <b>proveedor</b> Proveedor que realizará la entrega de los artículos
	 * @param <b>comprador</b> sujeto que compra los productos
	 */
	public boolean realizarGestion(String[] proveedor, String[] comprador){
		boolean solucion=false;
		
		gestorVentanas gestor=new gestorVentanas();
			//se procede a enviar la peticion de compra
			PeticionCXML peticion=generarPeticionCompra(proveedor,comprador);
			System.out.println(peticion);
			MensajeXML message=new MensajeXML();
			Document doc =peticion.getDocumento();
			DocumentoXML docu=new DocumentoXML(doc);
			message.setDocumentoXML(docu);
			try {
				// A send failure is printed and ends the attempt with this peer: no reply can come.
				message.enviarMensajeXML();
				System.out.println("Se ha enviado una peticion de compra");
			} 
			catch(Exception e) {
				e.printStackTrace(System.out);
				return solucion;
			}
			MensajeXML mensajeRespuesta=new MensajeXML();
			try {
				 mensajeRespuesta.recibirMensajeXML();
				System.out.println("Se ha recibido exitosamente un mensaje");
			} catch (ExcepcionMensajeXML emx) {
				System.out.println("Se ha generado una excepcion al recibir un mensaje");
			}
			// A null document, for example after a failed receive, takes the "nothing received"
			// branch.
			DocumentoXML documentoRespuesta=mensajeRespuesta.getDocumentoXML();
			if (documentoRespuesta!=null){
				if (documentoRespuesta.esValido()){
					System.out.println("El documento era válido");
					RespuestaCXML respuesta=new RespuestaCXML();
					respuesta.setDocumento(documentoRespuesta.getDocumento());
					String devolucion= respuesta.getTipoRespuestaEnString();
					// Only a reply of type "OrderResponse" reaches the window handler with its
					// status code and ends the search; other valid reply types get no action.
					if (devolucion.equals(RESPUESTA_COMPRA)){
						//activamos la ventana  con el resultado
						ManejadoresMensajesSoap manejador= new ManejadoresMensajesSoap();
						String codigo= respuesta.getCodigoStatus();
						manejador.operacionCompra(codigo);
						solucion=true;
					}

				}
				else{
					System.out.println("No era valido el Documento");
					gestor.error();
				}
			}
			else{
				System.out.println("No se ha recibido nada");
			}
			
		return solucion;
	}
	/**
	 * Método que se encarga de rellenar la peticion para la compra
	 * @param proveedor
	 * @param comprador
	 * @see {@link PeticionCXML PeticionCXML}
	 */
	public PeticionCXML generarPeticionCompra(String[] proveedor,String[] comprador) {
		String dominio = "Usuarios Catalogo 1.0";
		PeticionCXML pet=generarPeticionCXML(comprador, dominio, proveedor);
		//ahora definimos los tipos de peticion XML para la compra
		//OrderRequest
		Element tipoPeticion = new Element("OrderRequest");
		
		Element cabecera = new Element("OrderRequestHeader");
		// orderID is a random numeric string and orderDate an ISO 8601 timestamp.
		cabecera.setAttribute("orderID",FactoriaAleatoria.cadenaNumericaAleatoria());
		cabecera.setAttribute("orderDate",FechaISO8601.fechaISO());
		cabecera.setAttribute("type","new");
		
		    //Total
			Element total= new Element("Total");
			Element money= new Element("Money");
			money.setAttribute("currency","EUR");
			// proveedor[3] must parse as an int or a NumberFormatException is thrown; the round
			// trip normalises the text, so "012" is written as "12", while "12.5" throws.
			int prec=Integer.parseInt(proveedor[3]); //cogemos el precio que nos hemos leido en el fichero
			money.setText(String.valueOf(prec));
			total.addContent(money);
					
			//ShipTo
			Element enviar= new Element("ShipTo");
			//direccion
			Element dirEnviar= new Element("Direccion");
			Element nombreEnviar= new Element("Nombre");
			Element dirpostalEnviar= new Element("DireccionPostal");
			Element calleEnviar= new Element("Calle");
			Element ciudadEnviar= new Element("Localidad");
			Element estadoEnviar= new Element("Provincia");
			Element cpEnviar= new Element("CodigoPostal");
			Element paisEnviar= new Element("Pais");
			paisEnviar.setAttribute("isoCountryCode","ES");
			// lang is set in the XML namespace, giving xml:lang.
			nombreEnviar.setAttribute("lang","es",Namespace.XML_NAMESPACE);
			// añadimos el nombre
			nombreEnviar.setText(comprador[0]);
			//ahora creamos nuestra dirección postal con sus elementos
			calleEnviar.setText(comprador[1]);
			// Buyer layout: [0] name, [1] street, [2] city, [3] province, [4] postal code, [5]
			// country, so the array needs at least six entries.
			ciudadEnviar.setText(comprador[2]);
			estadoEnviar.setText(comprador[3]);
			cpEnviar.setText(comprador[4]);
			paisEnviar.setText(comprador[5]);
			dirpostalEnviar.addContent(calleEnviar);
			dirpostalEnviar.addContent(ciudadEnviar);
			dirpostalEnviar.addContent(estadoEnviar);
			dirpostalEnviar.addContent(cpEnviar);
			dirpostalEnviar.addContent(paisEnviar);
			dirEnviar.addContent(nombreEnviar);
			dirEnviar.addContent(dirpostalEnviar);
			enviar.addContent(dirEnviar);
			
			//BillTo
			Element facturar= new Element("BillTo");
			//direccion
			Element dirFacturar= new Element("Direccion");
			Element nombreFacturar= new Element("Nombre");
			Element dirpostalFacturar= new Element("DireccionPostal");
			Element calleFacturar= new Element("Calle");
			Element ciudadFacturar= new Element("Localidad");
			Element estadoFacturar= new Element("Provincia");
			Element cpFacturar= new Element("CodigoPostal");
			Element paisFacturar= new Element("Pais");
			paisFacturar.setAttribute("isoCountryCode","ES");
			nombreFacturar.setAttribute("lang","es",Namespace.XML_NAMESPACE);
			//ahora añadimos los datos del proveedor
			 //nombre
			nombreFacturar.setText(proveedor[2]);
			//direccion postal
			calleFacturar.setText(proveedor[5]);
			// Provider layout: [0] item id, [2] name, [3] price, street to country at odd indexes
			// 5 to 13, so the array needs at least 14 entries.
			ciudadFacturar.setText(proveedor[7]);
			estadoFacturar.setText(proveedor[9]);
			cpFacturar.setText(proveedor[11]);
			paisFacturar.setText(proveedor[13]);
			//ahora realizamos la estructura de los objetos necesarios para rellenar la direccion postal
			dirpostalFacturar.addContent(calleFacturar);
			dirpostalFacturar.addContent(ciudadFacturar);
			dirpostalFacturar.addContent(estadoFacturar);
			dirpostalFacturar.addContent(cpFacturar);
			dirpostalFacturar.addContent(paisFacturar);
			dirFacturar.addContent(nombreFacturar);
			dirFacturar.addContent(dirpostalFacturar);
			facturar.addContent(dirFacturar);
			
			
			
			//Payment
			Element pago= new Element("Payment");
			//rellenamos los datos de la tarjeta
			Element tarjeta= new Element("tarjeta");
			//añadimos la identificación de la tarjeta
			tarjeta.setAttribute("number",proveedor[3]);
			//este atributo todavía está por definir
			tarjeta.setAttribute("expiration",proveedor[3]);
			
			
			pago.addContent(tarjeta);
			
			//añadimos los subelementos del header de la peticion
			cabecera.addContent(total);
			cabecera.addContent(enviar);
			cabecera.addContent(facturar);
			cabecera.addContent(pago);
			
			//Definimos el ItemOut quantity
			Element itemOut= new Element("ItemOut");
			// Quantity, tax (16 EUR, "IVA") and shipping (10 EUR, "UPS") are fixed values, not
			// read from the arrays.
			itemOut.setAttribute("quantity","1");
			//vamos rellenado cada uno de los elementos
			//elemento Tax
			Element tax= new Element("Tax");
			Element dineroTax=new Element("Money");
			dineroTax.setAttribute("currency","EUR");
			dineroTax.setText("16");
			Element descrTax=new Element("Description");
			descrTax.setAttribute("lang","es",Namespace.XML_NAMESPACE);
			descrTax.setText("IVA");
			tax.addContent(dineroTax);
			tax.addContent(descrTax);
			//elemento Shipping
			Element envio= new Element("Shipping");
			Element dineroEnvio=new Element("Money");
			dineroEnvio.setAttribute("currency","EUR");
			dineroEnvio.setText("10");
			Element descrEnvio=new Element("Description");
			descrEnvio.setAttribute("lang","es",Namespace.XML_NAMESPACE);
			descrEnvio.setText("UPS");
			envio.addContent(dineroEnvio);
			envio.addContent(descrEnvio);
					//elemento id
			Element id=new Element("id");
			id.setText(proveedor[0]);
					// ahora el nombre
			Element nombre=new Element("Nombre");
			nombre.setText(proveedor[2]);
		
			itemOut.addContent(id);
			itemOut.addContent(nombre);
			itemOut.addContent(envio);
			itemOut.addContent(tax);
			
		tipoPeticion.addContent(cabecera);
		tipoPeticion.addContent(itemOut);
		//añadimos al padre de la peticion el tipoPeticion
		pet.setTipoPeticion(tipoPeticion);
		
		
		return pet;
	}

	/**
	 * Método utilizado para generar los objetos PeticionCXML básicos para comprar en un proveedor
	 * @param comprador
	 * @param dominioFrom
	 * @param proveedor
	 * @see {@link PeticionCXML PeticionCXML}
	 * @return PeticionCXML 
	 * 
	 */
	protected PeticionCXML generarPeticionCXML(String[] comprador, String dominioFrom, String[] proveedor){
		PeticionCXML peticion = new PeticionCXML();
		//añadimos los datos del desde
		peticion.setIdentidadFrom(comprador[0]);
		peticion.setDominioCredencialFrom(dominioFrom);
		//añadimos los datos del to
		peticion.setIdentidadTo(proveedor[2]); //aqui poner el nombre del proveedor
		peticion.setDominioCredencialTo(DOMINIO_COMERCIOP2P);
		//añadimos los datos del sender
		peticion.setIdentidadSender(comprador[0]);
		peticion.setDominioCredencialSender(DOMINIO_COMERCIOP2P);
		// The key is looked up by the buyer's name; no matching credential or an unreadable file
		// leaves it empty.
		peticion.setClaveSender(obtenerClave(comprador[0]));
		peticion.setAgente(AGENTE);
		
		return peticion;
	}
/**
     * Método que recibe como parametro el identificador del usuario y busca dicho usuario dentro del archivo claves.xml.txt
     * @param destino Nombre (id) del usuario del cual queremos obtener su clave
    */
    public String obtenerClave(String destino) {
	String clave="";
	//creamos un nuevo objeto archivo
	File archivo=new File(CLAVES);
		DocumentoXML lista;
		try {
			lista = new DocumentoXML(archivo);
			Element raiz= lista.getElementoRaiz();
			//creamos una lista que contendrá a todos los credenciales de todos los usuarios almacenados
			List listaCredenciales = raiz.getChildren("Credential");
			ListIterator iterador = listaCredenciales.listIterator();
			//nos tenemos que recorrer la lista de todos los credenciales
			boolean seguir=true;
			while(seguir && iterador.hasNext()){
				//si todavía quedan elementos en la lista de credenciales, cogemos el siguiente para comprobar
				//si es el usuario que nos interesa, en caso afirmativo obtendré su clave
		    	Element siguiente = (Element) iterador.next();
		    	String identidad=siguiente.getChildText("Identity");
		    	//comprobamos que es el mismo valor
		    	if (identidad.equals(destino)){
		    		seguir=false;//ponemos a false la condicion de bucle porque ya hemos encontrado lo que buscabamos
		    		//y ahora extraemos el valor de la clave
		    		clave =siguiente.getChildText("SharedSecret");
		    	}
			}

		} catch (IOException ioe) {
			// Only IOException is handled here, so the key stays empty in that case.
			clave=""; // dejamos la clave vacía si no se ha podido leer el archivo
		}
	return clave;
}
/**
	 * Método que se encarga de leer todos los datos del cliente comprador necesarios para realizar el pedido en el servidor
	 * @param nombre_archivo nombre del archivo donde se encuentran almacenados los datos del comprador
	 * @param nombre nombre del comprador
	 * 
	 */
	public String[] datosComprador(String nombre_archivo,String nombre){
		//leemos todas las líneas del fichero de configuración y devolvemos todas las opciones indicadas
		String [] lineas = new String[100];
		int i=0;
		try{
			BufferedReader br = new BufferedReader(new FileReader(nombre_archivo));
		    String s;
		    while((s = br.readLine()) != null)
		    {
		    	lineas[i]=s;
		    	i++;
		    }
			br.close();
		}catch (Exception e){
			e.printStackTrace(System.out);
			}
		//Ahora separamos las distintas opciones de cada linea
		//primero recogemos la subcadena hasta el primer dos puntos
		//la ponemos en el array y avanzamos en la cadena tras la subcadena recogida
		//repetimos el proceso hasta que encontremos el final2
		i=0;
		boolean seguir=true;
		String array[]= new String[6];
		//la primera posición se sobrescribe al final con el nombre del comprador
		while(lineas[i]!=null && seguir){
			 // Every line writes into the same array, so later lines overwrite the fields of
			 // earlier ones.
			 int j= 0;
			 int contador=0;
			 int indice=0;
			 boolean exit=false;
			 String apoyo = new String();
			 j=0;
			 while(!exit){
			 		//vamos recogiendo
					 indice= lineas[i].indexOf(":",contador);
			       	 apoyo=lineas[i].substring(contador,indice);
				     System.out.println(apoyo);
				     indice=indice+1;
				     contador=indice;
				     if (apoyo.equals("final2")){
				     	exit=true;
				     }else{
				     	array[j]=apoyo;
				     }
				    j++;
			 }
			
			i++;
			}
		//en primer lugar ponemos el nombre
		array[0]=nombre;

	return array;
	
	}

}
