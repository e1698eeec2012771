/*
 * Runs the catalogue client as a JXTA peer. It configures the peer under a name taken from the
 * window manager and joins the application group. It then discovers peers and uses the first
 * cached advertisement named "osito" as the service destination. If the identity check passes, it
 * loops over user requests sent to the remote catalogue service. It then loops over purchase
 * decisions: buy from a supplier listed in the suppliers file, wait as a commerce server, or quit.
 * P2P, SOAP and other exceptions are caught and reported only as console messages.
 */
package com.obdenor.catalogop2p.p2p;

import com.obdenor.comercio.p2p.ClienteCompra;
import com.obdenor.comercio.p2p.ServidorComercio;
import com.obdenor.lib.p2p.ExcepcionP2P;
import com.obdenor.lib.p2p.GrupoDePeers;
import com.obdenor.lib.p2p.Pares;
import com.obdenor.lib.soap.ExcepcionMensajeSOAP;
import com.obdenor.ventanas.gestorVentanas;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;

import net.jxta.protocol.PeerAdvertisement;

public class ClienteAplicacionServicioCatalogo
{
	public static final String REGISTRAR = "registrar";
	public static final String BUSCAR = "buscar";
	public static final String ELIMINAR = "eliminar";
	public static final String PRODUCTOSREGISTRADOS = "registros";
	public static final String PRODUCTOSBUSCADOS = "buscados";
	public static final String PROVEE ="proveedor.txt";
	public static final String PROVEEDORES = "proveedores.txt";
	public static final String NUESTROSPRODUCTOS = "nuestrosproductos.txt";
	public static final String EXCEPCION = "Se produjo una excepcion en el servidor";
	public static final String ERROR = "Su peticion no era correcta";
	public static final String BIEN = "Su peticion ha sido aceptada";
	
	String peticion = null;
	/**
	 * Directorio del cliente P2P donde guarda sus archivos de catalogo.
	 */
	public static final String DIRECTORIOS_DE_CATALOGOS = "./catalogos";

	/**
	 * Archivo del cliente P2P donde guarda la informacion general de los
	 * catalogos que conoce.
	 */
	public static final String ARCHIVOS_DE_CATALOGOS = "catalogos.xml";

	public String[] array;
	public double id_producto;
	public static gestorVentanas gestor;
	
	
	  /**
		 * Nombre del grupo de peers donde estan todos los nodos (clientes y servidores) de la aplicacion.
		 */
		public static final String NOMBRE_GRUPO = "CatalogoP2P";
		
		/**
		 * Description del grupo de peers JXTA donde estan todos los nodos (clientes y servidores) de la aplicacion.
		 */
		public static final String DESCRIPCION_GRUPO = "Grupo JXTA donde está implementado el programa CatalogoP2P";
	
	 public static void main (String [] args)
	    {
		gestor = new gestorVentanas();
		// The peer cache is cleared before configuration, so the later cache lookup only sees
		// advertisements found by this run's discovery.
		Pares par = new Pares("cliente");
		 
	      try
		{

	    
		 int i=0;
		  
			System.out.println("Conectando... Por favor, espere");
						
			par.limpiarCache();
			
			String[] nombrepar=gestor.nombrePar();
			// The first entry returned by nombrePar is both the peer name here and, below, the
			// identity ("ultimo") passed to every service call and purchase.
			par.configuraPeer(nombrepar[0], nombrepar[1],9710,9711,NOMBRE_GRUPO);
				
			String ultimo = new String();
			String anterior=null;
			String peticion=null;
			
			System.out.println("Bienvenido a Catalogo v1.0");
			
			i=0;
			boolean salir=false;
			String [] petic;
			String decision;
			boolean exit = false;
			// Enumeration con los anuncios de los peers encontrados en la cache.
			Enumeration enumPeers=null;
			System.out.println("Llegamos hasta aqui?");
			GrupoDePeers grupo = new GrupoDePeers(par.grupoCatalogo);
			// Cliente generico del servicio de busqueda de catalogos dentro
			// de nuestro grupo de peers.
			ClienteServicioCatalogoP2P cliente = new ClienteServicioCatalogoP2P(grupo);
			grupo.descubrirPeers(null, null);
		
			// The result comes only from the local cache, filled by the discovery request just
			// issued; a null enumeration skips the whole session.
			enumPeers = grupo.descubrirPeersDelCache("Name", "osito");
			if(enumPeers!=null)
			System.out.println("Se ha encontrado algo");
			
			// At most one advertisement is tried, because salir is set to true at the end of the
			// first pass.
			while(enumPeers != null && enumPeers.hasMoreElements() && !salir)
					{
				
				System.out.println("Probemos con este anuncio");
				cliente.setDestinatario((PeerAdvertisement) enumPeers.nextElement());
				
				
				boolean acabar=false;
				
				ClienteServicio client=new ClienteServicio();
				
				String[] pares=par.leerNombresPeer();
				int k=0;
				// pares must end with a null after its names; k stops there, so pares[k-1] is the
				// last stored name, compared against the current one.
				while(pares[k]!=null)
				k++;
				
				anterior=pares[k-1];
				
				ultimo=nombrepar[0];
				
				
				// Requests and purchases happen only when cambioIdPar returns true; the current
				// name is then saved so it becomes the previous name next time.
				boolean ultimavez=client.cambioIdPar(anterior,ultimo);
				if(ultimavez)
				{
					par.guardarEnFichero(ultimo);
					
					// Keeps sending the chosen request until otraOperacion returns anything other
					// than "si".
					while(!acabar) //tenemos que hacer algo mientras el usuario no salte
					{
						petic=gestor.escogerPeticion();
						System.out.println(petic[0]);
						
						peticion=petic[0];
						
						
						client.invocarServicio(peticion,ultimo);
			
						
						decision=gestor.otraOperacion();
						if(!"si".equals(decision))
							acabar=true;
					}
					
					boolean otravez=true;
					String [] proveedor;
					// "comprar" buys, "esperar" runs a commerce server and then asks again, and
					// any other answer ends the loop.
					while(otravez)//aqui le preguntamos al usuario si quiere comprar o no
					{
						String decision_compra = gestor.decisionCompra();
						
						if (decision_compra.equals("comprar"))
						{
							// Holds up to 100 supplier lines; the first null entry marks the end
							// of what was read.
							String [] lineas = new String[100];
							String [] compra = gestor.datosCompra();
							
							for (i=0; i<compra.length; i++)
							{
								System.out.println(compra[i]);
							}
							
							try
							{
								BufferedReader br = new BufferedReader(new FileReader(PROVEEDORES));
							
								String s; 
							
								i=0;
								// leemos los datos del fichero de proveedores y los guardamos en un array para hacer la comparacion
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
							
							proveedor= new String[100];
							
							for (i=0; lineas[i] != null && seguir == true ; i++)
							{
								int j=0, contador=0, indice=0;
								exit = false;
								String apoyo = new String();
								
								j=0;
								// Splits the line on ':' until a field equal to "null"; each
								// field, including "null", must be followed by ':'. Example:
								// "A:x:B:null:" gives proveedor[0]="A", [1]="x", [2]="B".
								while (exit == false)
								{
									indice =  lineas[i].indexOf(":",contador);
																		
									apoyo = lineas[i].substring(contador, indice);
																	
									System.out.println(apoyo);
									
									indice=indice+1;
									
									contador = indice;
									
								
									if (apoyo.equals("null"))
										exit=true;
									else
										proveedor[j] =  apoyo;
									j++;
								}
								
								// A supplier matches when its first field equals compra[0] and its
								// third equals compra[1]; stopping here leaves proveedor holding
								// that line's fields.
								if ((proveedor[0].equals(compra[0])) && (proveedor[2].equals(compra[1])))
								{
									seguir=false;
								}	
							}
							
							if ( seguir == true)
							{
								System.out.println("Los datos del proveedor no son conocidos");
							}
							else
							{
								ClienteCompra clientecompra = new ClienteCompra (grupo);
								
								// Buyer data comes from the single-supplier file together with the
								// current peer name, then is sent with the matched supplier fields
								// to find the merchant.
								String [] comprador = clientecompra.datosComprador(PROVEE, ultimo);
								
								System.out.println ("Hemos obtenido los datos del comprador");
								
								clientecompra.buscarComerciante (grupo, proveedor, comprador);
								
							}
						}
						else
						{
							if (decision_compra.equals("esperar"))
							{
								ServidorComercio comercio = new ServidorComercio(grupo);
								comercio.inicializar();
								comercio.ejecutar();
							}
							else
							{
								System.out.println("Se va a salir del programa");
								otravez=false;
							}
						}	
					}
					
				}
				else
				{
					gestor.noConecta();
				}
			
				
				System.out.println("Se acabo el cliente");
				// solo se prueba con el primer anuncio encontrado
				salir=true;
			
			}
		}
			catch (ExcepcionP2P ep2p)
			{
			    System.out.println("Se produjo una excepcion durante el proceso P2P");
			}
			catch (ExcepcionMensajeSOAP ems)
			{
			    System.out.println("Se produjo una excepcion al enviar mensajes SOAP");
			}
			catch (Exception e)
			{
			    System.out.println("Se produjo una excepcion durante el transcurso de unestra aplicación");
			}	
		
	    }
}
