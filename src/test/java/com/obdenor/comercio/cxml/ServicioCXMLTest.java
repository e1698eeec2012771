/*
 * The test instance itself serves as the XML message transport. atender stores a request as UTF-8
 * bytes for recibir, registers this object as MensajeXML support, queues a "no" dialog answer,
 * runs one ServicioCXML for "vendedor" and rebuilds a RespuestaCXML from the document the service
 * handed to enviar. Purchase requests are built by ClienteCompra from a fixed supplier line and
 * buyer, changing only the product code. The vendedor data is copied into the working directory
 * once before any test.
 */
package com.obdenor.comercio.cxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdenor.Procesos;
import com.obdenor.comercio.p2p.ClienteCompra;
import com.obdenor.lib.xml.DocumentoXML;
import com.obdenor.lib.xml.MensajeXML;
import com.obdenor.lib.xml.SoporteMensajesXML;
import com.obdenor.lib.xml.cxml.PeticionCXML;
import com.obdenor.lib.xml.cxml.RespuestaCXML;
import com.obdenor.ventanas.Respondedor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * El servicio cXML del vendedor, con los datos de la carpeta del vendedor y las peticiones que
 * construye ClienteCompra, sobre un soporte de mensajes en memoria.
 */
public class ServicioCXMLTest implements SoporteMensajesXML {

	/**
	 * Split on ":" into fields: index 0 is the product code "LIB01", 1 the description, 2 the
	 * seller "vendedor", 3 the price "25", then address key and value pairs.
	 */
	private static final String[] PROVEEDOR = "LIB01:Libro de cocina:vendedor:25:calle:Mayor 1:localidad:Madrid:provincia:Madrid:cp:28001:pais:Espana"
			.split(":");
	/**
	 * Buyer name followed by its address parts; "Gran Via 2" is what the stored order is checked
	 * for.
	 */
	private static final String[] COMPRADOR = { "comprador", "Gran Via 2", "Sevilla", "Sevilla", "41001", "Espana" };

	/**
	 * Bytes that recibir hands out; set by atender, or directly by a test to feed a reply back in.
	 */
	private byte[] peticion;
	/**
	 * Whatever the service last sent through enviar; atender reads it right after the service
	 * runs.
	 */
	private DocumentoXML respuesta;

	@BeforeClass
	public static void datosDelVendedor() throws Exception {
		Procesos.copiarDatos("vendedor", new File("."));
	}

	public void enviar(InputStream datos) {
		try {
			respuesta = new DocumentoXML(new SAXBuilder().build(datos));
		} catch (Exception e) {
			// enviar declares no checked exceptions, so parse failures are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public InputStream recibir() {
		return new ByteArrayInputStream(peticion);
	}

	/**
	 * El servicio atiende una peticion y el usuario no quiere seguir.
	 */
	private RespuestaCXML atender(DocumentoXML documento) {
		peticion = documento.toString().getBytes(StandardCharsets.UTF_8);
		MensajeXML.registrarSoporteMensajes(this);
		// Answers the service's follow-up dialog with "no" so the single ejecutarServicio call
		// returns.
		new Respondedor("no");
		new ServicioCXML("vendedor").ejecutarServicio();
		RespuestaCXML recibida = new RespuestaCXML();
		recibida.setDocumento(respuesta.getDocumento());
		return recibida;
	}

	private static PeticionCXML pedido(String producto) {
		// Cloned so replacing the product code leaves the shared PROVEEDOR untouched.
		String[] proveedor = PROVEEDOR.clone();
		proveedor[0] = producto;
		return new ClienteCompra(null).generarPeticionCompra(proveedor, COMPRADOR);
	}

	@Test
	public void unPedidoCorrectoSeGuardaYSeAceptaConOrderResponse() throws Exception {
		PeticionCXML pedido = pedido("LIB01");
		RespuestaCXML contestada = atender(pedido);
		assertEquals(CodigosStatusServicioCXML.CORRECTO_OK[0], contestada.getCodigoStatus());
		assertEquals("OrderResponse", contestada.getTipoRespuestaEnString());
		// The saved order is named after the request's payloadID plus ".xml" inside the orders
		// directory.
		File orden = new File(ServicioCXML.DIRECTORIO_ORDENES_COMPRA,
				pedido.getElementoRaiz().getAttributeValue("payloadID") + ".xml");
		assertTrue(new String(Files.readAllBytes(orden.toPath()), StandardCharsets.UTF_8).contains("Gran Via 2"));
	}

	@Test
	public void unPayloadIDConRutaNoSaleDeOrdenesCompra() {
		PeticionCXML pedido = pedido("LIB01");
		// A payloadID of "../fuera" must still be saved as fuera.xml inside the orders directory
		// and nothing may appear in the working directory.
		pedido.getElementoRaiz().setAttribute("payloadID", "../fuera");
		assertEquals(CodigosStatusServicioCXML.CORRECTO_OK[0], atender(pedido).getCodigoStatus());
		assertTrue(new File(ServicioCXML.DIRECTORIO_ORDENES_COMPRA, "fuera.xml").exists());
		assertFalse(new File("fuera.xml").exists());
	}

	@Test
	public void laOrderResponseDelVendedorTerminaLaBusquedaDelComprador() {
		ClienteCompra compra = new ClienteCompra(null);
		// The vendedor's response becomes the next message recibir returns, so realizarGestion
		// reads it as the seller's reply; the queued "si" answers the buyer's dialog.
		peticion = atender(pedido("LIB01")).toString().getBytes(StandardCharsets.UTF_8);
		new Respondedor("si");
		assertTrue(compra.realizarGestion(PROVEEDOR, COMPRADOR));
	}

	@Test
	public void cadaRechazoTieneSuCodigo() {
		// Each request breaks one rule: a wrong sender key, a missing Payment element, or a
		// product code the vendedor does not sell; each must return its own status code.
		PeticionCXML claveMala = pedido("LIB01");
		claveMala.setClaveSender("otra");
		assertEquals(CodigosStatusServicioCXML.ERROR_CREDENCIALES[0], atender(claveMala).getCodigoStatus());

		PeticionCXML sinPago = pedido("LIB01");
		sinPago.getElemento("cXML/Request/OrderRequest/OrderRequestHeader").removeChild("Payment");
		assertEquals(CodigosStatusServicioCXML.ERROR_PAGO[0], atender(sinPago).getCodigoStatus());

		RespuestaCXML ajeno = atender(pedido("ZZ99"));
		assertEquals(CodigosStatusServicioCXML.ERROR_PRODUCTO[0], ajeno.getCodigoStatus());
		// A product the vendedor does not sell is still answered with an OrderResponse, not a
		// generic response.
		assertEquals("OrderResponse", ajeno.getTipoRespuestaEnString());
	}

	@Test
	public void elPerfilListaLasDosOperaciones() {
		PeticionCXML perfil = new PeticionCXML();
		perfil.setIdentidadTo("vendedor");
		perfil.setTipoPeticion(new Element("ProfileRequest"));
		RespuestaCXML contestada = atender(perfil);
		assertEquals(CodigosStatusServicioCXML.CORRECTO_OK[0], contestada.getCodigoStatus());
		// The order of the Transaction elements matters: ProfileRequest first, then OrderRequest.
		List transacciones = contestada.getElemento("cXML/Response/ProfileResponse").getChildren("Transaction");
		assertEquals("ProfileRequest", ((Element) transacciones.get(0)).getAttributeValue("requestName"));
		assertEquals("OrderRequest", ((Element) transacciones.get(1)).getAttributeValue("requestName"));
	}
}
