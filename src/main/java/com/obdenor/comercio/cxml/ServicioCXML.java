package com.obdenor.comercio.cxml;

import com.obdenor.lib.utiles.FechaISO8601;
import com.obdenor.lib.utiles.Log;
import com.obdenor.lib.xml.DocumentoXML;
import com.obdenor.lib.xml.ExcepcionMensajeXML;
import com.obdenor.lib.xml.MensajeXML;
import com.obdenor.lib.xml.cxml.PeticionCXML;
import com.obdenor.lib.xml.cxml.RespuestaCXML;
import com.obdenor.ventanas.gestorVentanas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * Servicio de CXML en un sistema de comercio P2P bajo condiciones mínimas de
 * seguridad.
 * <p>
 * Un servicio CXML atenderá a ciertas peticiones del tipo CXML sobre el recurso
 * que representa. Las peticiones consistirán generalmente en solicitudes de
 * compra.
 * <p>
 * Se asume que cada recurso en un entorno P2P estará representado por un único
 * servicio CXML.
 * <p>
 * Este servicio guardará los pedidos de compra que se reciban en archivos con
 * nombres que correspondan a los ID recibidos en las cabeceras de la peticiones
 * (campo "payloadID").
 * <p>
 * Solo se procesan los mensajes recibidos que resulten validos.
 */
public class ServicioCXML
{
    /**
     * Directorio donde se guardan los pedidos de compra recibidos por el
     * servicio.
     */
    public static final String DIRECTORIO_ORDENES_COMPRA = "./ordenescompra/";

    /**
     * Nombre del archivo en el que el servicio irá escribiendo sus
     * log.
     */
    public static final String ARCHIVO_LOG = "servicioComercioP2P";

    /**
     * Identificador simbolico para la operacion "perfil".
     */
    private static final String OPERACION_PERFIL = "ProfileRequest";

    /**
     * Identificador simbolico para la operacion "compra".
     */
    private static final String OPERACION_COMPRA = "OrderRequest";

    /**
     * Operaciones soportadas por este servicio de comercio.
     */
    private static final String [] OPERACIONES = { OPERACION_PERFIL, OPERACION_COMPRA };
    /**
     * Archivo obligatorio (nombre) donde se almacenan los productos que ofrece
     * el proveedor.
     */
    public static final String NUESTROSPRODUCTOS = "nuestrosproductos.txt";

    /**
     * Fecha en la que se inicializa el servicio.
     */
    private static String fechaComienzoEjecucion;

    /**
     * Identidad de este peer como proveedor via cXML.
     */
    private static String identidadServidor;

    /**
     * Log donde apunta el servicio lo que hace.
     */
    private Log log;

    /**
     * Condicion de parada del servicio.
     */
    private boolean parar;
    /**
	 * Archivo donde se guardan las claves necesarias para dar el servicio 
	 * Su formato es de un archivo CXML
	 */
	public static final String CLAVES = "claves.xml.txt";



    /**
     * Crea una instancia del servicio.
     */
    private ServicioCXML ()
    {
	fechaComienzoEjecucion = FechaISO8601.fechaISO(); // Tratamos de la fecha de inicializacion del servicio
	log = new Log(ARCHIVO_LOG);
	log.iniciar();
    }
  
    /**
     * Crea una instancia de ServicioCXML con la identidad de comercio indicada.
     * 
     * @param identidad identidad para el servicio cXML
     */
    public ServicioCXML (String identidad)
    {
	this();
	identidadServidor = identidad;
    }

    /**
     * Inicia la ejecucion de este servicio cXML <p>Se quedara en disposicion de
     * servir hasta que <code>pararServicio()</code> sea llamado.
     */
    public void ejecutarServicio ()
    {
    	parar = false;
		gestorVentanas gestor = new gestorVentanas();
		Log log = new Log("log_aplicacion");
	while (!parar)
	{
	    PeticionCXML peticion = new PeticionCXML();
	    RespuestaCXML respuesta = new RespuestaCXML();
	    MensajeXML mensajePeticion = new MensajeXML();

	    try
	    {
	    	mensajePeticion.recibirMensajeXML();
	    	System.out.println("Se ha recibido exitosamente un mensaje");
	    }
	    catch (ExcepcionMensajeXML emx)
	    {
	    	System.out.println("Se ha generado una excepcion al recibir un mensaje");
	    }
	    // Procesado de mensaje recibido

	    DocumentoXML documentoPeticion = mensajePeticion.getDocumentoXML();

	    if (documentoPeticion != null && documentoPeticion.esValido())
	    {
		peticion.setDocumento(documentoPeticion.getDocumento());
		System.out.println(peticion);
		
		String destinatario = peticion.getIdentidadTo();
	
		if (destinatario.equals(identidadServidor)) // Porque el mensaje esta dirigido a mi
		{
		    String tipoPeticion = peticion.getTipoPeticionEnString();
	
		    if (tipoPeticion.equals(OPERACION_PERFIL))
		    {
		    	Element perfil = procesarPeticionPerfil(); //real CXML utiliza ProfileResponse 
		    	respuesta.setStatus(
		    			 CodigosStatusServicioCXML.CORRECTO_OK[0],
		    			 CodigosStatusServicioCXML.CORRECTO_OK[2],
		    			 CodigosStatusServicioCXML.CORRECTO_OK[1]);
		    	respuesta.setTipoRespuesta(perfil);
		    	
		    
		    	
		    }
		    else if (tipoPeticion.equals(OPERACION_COMPRA))
		    {
		    	//vemos si nos lo mandan el comprador con codigo y asi sabemos si es de la p2p realmente
		    	System.out.println("Se ha recibido una peticion de Compra");
		    	respuesta.setTipoRespuesta(new Element("OrderResponse"));
       
		    	
		    	// Se obtiene el identificador del remitente
		    	String remitente = peticion.getIdentidadSender();
		    	System.out.println(remitente);	
		    	// Se obtiene la clave del remitente
		    	String clave = peticion.getClaveSender();
		    
		    	// se comprueba que es un comprador autorizado a comprar el producto
		    	if (comprobarClave(remitente, clave))
		    	{
		    		System.out.println("Se han validado las claves");
		    		
		    		// Se comprueba que se ha recibido el medio de pago.
		    		Element pago = peticion.getElemento("cXML/Request/OrderRequest/OrderRequestHeader/Payment");
		    		if (pago!=null)
		    		{
		    			Element item = peticion.getElemento("cXML/Request/OrderRequest/ItemOut");
		    			Element id=item.getChild("id");
		    			String iden=id.getText();
		    			
		    			// se comprueba que es un producto propio
		    			boolean comprobacion=comprobarProducto(iden);
		    			if (comprobacion)
		    			{
		    				System.out.println("Se ha comprobado el producto");
		    				
		    				if (procesarPeticionCompra(peticion))
		    				{	
		    					   respuesta.setStatus(
		    							 CodigosStatusServicioCXML.CORRECTO_OK[0],
		    							 CodigosStatusServicioCXML.CORRECTO_OK[2],
		    							 CodigosStatusServicioCXML.CORRECTO_OK[1]);
		    				
		    					 System.out.println("Se ha procesado y se genera una respuesta");
		    					 System.out.println(respuesta);
		    					 log.apuntar("se ha realizado la venta de un producto");
		    				}
		    				else
		    				{
		    				
		    					respuesta.setStatus(
		    							CodigosStatusServicioCXML.ERROR_PETICION_INCORRECTA[0],
		    							CodigosStatusServicioCXML.ERROR_PETICION_INCORRECTA[2],
		    							CodigosStatusServicioCXML.ERROR_PETICION_INCORRECTA[1]);
		    				}
		    			}
		    			else
		    			{
		    				System.out.println("No era nuestro producto");
		    				respuesta.setStatus(
		    						CodigosStatusServicioCXML.ERROR_PRODUCTO[0],
		    						CodigosStatusServicioCXML.ERROR_PRODUCTO[2],
		    						CodigosStatusServicioCXML.ERROR_PRODUCTO[1]);
		    						
		    			}	
		    			
		    		}
		    		else
		    		 {
		    		  respuesta.setStatus(
						    			  CodigosStatusServicioCXML.ERROR_PAGO[0],
						      			  CodigosStatusServicioCXML.ERROR_PAGO[2],
						      			  CodigosStatusServicioCXML.ERROR_PAGO[1]);
					    			   
					    			   
		    		 }
		    	}
		    	else
		    		 {
					   respuesta.setStatus(
					    			  CodigosStatusServicioCXML.ERROR_CREDENCIALES[0],
					      			  CodigosStatusServicioCXML.ERROR_CREDENCIALES[2],
					      			  CodigosStatusServicioCXML.ERROR_CREDENCIALES[1]);
				    			   
		    		 }	   
		    }
	  }
}		
	   
		// Envio de la respuesta


		MensajeXML mensajeRespuesta = new MensajeXML();
		mensajeRespuesta.setDocumentoXML(respuesta);

		try
		{
		    mensajeRespuesta.enviarMensajeXML();
		    System.out.println("Se ha enviado exitosamente la Respuesta");
		    String decision=gestor.otraOperacion();//si el usuario no quiere hacer nada mas matamos el servicio
			if (!decision.equals("si"))
			    pararServicio();
		}
		catch (ExcepcionMensajeXML emx)
		{
		    System.out.println("Se ha producido una excepcion al enviar la Respuesta");
		}
		
	}
        // fin del while			 
   }
    /**
     * Indica que este servicio debe detener su ejecucion. Esto se recibirá en
     * el siguiente bucle de ejecución que se procese cuando se esté realizando
     * una llamada a <code>ejecutarServicio()</code>
     */
    public void pararServicio ()
    {
	parar = true;
    }
    /**
     * Comprueba que el producto pertenece al catalogo del servicio cXML.
     * 
     * @param id identificador del producto
     * @return <code>true</code> si el producto es nuestro
     */
    public boolean comprobarProducto (String id)
	{
		boolean resultado=false;
		
		String [] lineas = new String[100];

		int i=0;
		
		// guardamos en array los nombres de nuestros productos
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(NUESTROSPRODUCTOS));
			String s; 
			// leemos los datos del fichero de los nombres de nuestros productos y los guardamos en un array para hacer la comparacion
			while ((s = br.readLine()) !=null)
			{
				lineas[i]=s;
				i++;
			}
			br.close();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}	
	
		
		boolean seguir = true;
	
		for (i=0; lineas[i] != null && seguir == true ; i++)
		{
			int j=0, contador=0, indice=0;
			boolean exit = false;
			String apoyo = new String();
			String [] campos = new String[50];
			
			j=0;
			while (exit == false)
			{
				indice =  lineas[i].indexOf(":",contador);
													
				apoyo = lineas[i].substring(contador, indice);
												
				System.out.println(apoyo);
				
				indice=indice+1;
				
				contador = indice;
				
			
				if (apoyo.equals("final2"))
					exit=true;
				else
					campos[j] = apoyo;
				j++;
			}
			
			if (campos[0].equals(id))
			{
				seguir = false;
				
			}	
		}
		
		if ( seguir == true)
		{
			System.out.println("el producto no era nuestro");
		}
		else
		{
			resultado=true;
		}
	
		return resultado;
	}
    
    /**
     * Comprueba la clave el identificador del remitente
     * <p>
     * Esta clave se almacenara en un archivo CXML propio del servidor donde se guardarán todos los códigos de seguridad
     * asignados.
     * 
     * @param remitente identificador del remitente
     * @param clave clave del remitente 
     * @return True si la clave es correcta
     */
    private boolean comprobarClave (String remitente, String clave)
    {
    	boolean claveCorrecta = false;
    	 File archivo = new File (CLAVES);
    	 try 
    	 	{
    		 	DocumentoXML lista = new DocumentoXML(archivo);
       
    		 		Element raiz = lista.getElementoRaiz();
       
    		 		List listaCredenciales = raiz.getChildren("Credential");
    		 		ListIterator iterador = listaCredenciales.listIterator();
       
    		 		boolean seguir = true;
       
    		 		while (seguir && iterador.hasNext())
    		 		{
    		 			Element siguiente = (Element) iterador.next();
    		 			String remitenteAlmacenado = siguiente.getChildText("Identity");
    		 			System.out.println("Remitente almacenado:" + remitenteAlmacenado);
    		 			String claveAlmacenada = siguiente.getChildText("SharedSecret");
           
    		 			if (remitenteAlmacenado.equals(remitente))
    		 			{
    		 				seguir = false;
    		 				claveCorrecta = claveAlmacenada.equals(clave);
    		 			}
    		 		}	
    	 	}
        catch (IOException ioe)
        {
            claveCorrecta = false;
        }
       
    	 return claveCorrecta;
    }
    
    /**
     * Procesa una peticion de perfil 
     * 
     * @return Un nodo XML con la respuesta tipicamente.
     */
    private Element procesarPeticionPerfil ()
    {
        Element resultado = new Element ("ProfileResponse");
        resultado.setAttribute("effectiveDate", fechaComienzoEjecucion);
       
        for (int i = 0; i < OPERACIONES.length; i++)
        {
            Element transaccion = new Element ("Transaction");
               // Nombre de la operacion
            transaccion.setAttribute("requestName", OPERACIONES [i]);
               
               // URL para acceso (vacia)
            Element url = new Element ("URL");
            transaccion.addContent(url);
               
            resultado.addContent(transaccion);
        }
       
        return resultado;
    }

    /**
     * Procesa una peticion de compra.
     * <p>
     * El procesamiento de una peticion de compra obtendrá el ID de la misma y
     * almacenará una copia del pedido en el directorio de ordenes de compra
     * (\"./ordenescompra/\").
     * 
     * @param peticion La peticion a procesar
     * @return <code>true</code> si e procesado con exito una compra,
     * 
     */
    private boolean procesarPeticionCompra (PeticionCXML peticion)
    {
        System.out.println("Peticion recibida de:" + peticion.getIdentidadSender());
        System.out.println("Esta es la orden de compra:");
        System.out.println(peticion.toString());
       
        // Determinación del nombre del archivo por el ID de la petición de compra
        String nombreArchivo = peticion.getElementoRaiz().getAttributeValue("payloadID") + ".xml";   
       
        
        // Guardado de la peticion de compra, siempre dentro del directorio de ordenes
        peticion.guardarEnArchivo(
            new File (DIRECTORIO_ORDENES_COMPRA, new File(nombreArchivo).getName()));
       
        return true;
    }
}
