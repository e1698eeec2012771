/*
 * Exercises the catalogue operations against a live osito server started as its own process. The
 * class setup waits for the server's "Catalogo en marcha" line, copies the vendedor data into the
 * working directory, configures a local peer in the catalogue group and aims the P2P client at the
 * cached peer advertisement named "osito" before building the ClienteServicio every test uses.
 * Tests call operations through invocar and assert on the text they print. All tests share one
 * server whose registrations persist between them, so each test uses its own par names.
 */
package com.obdenor.catalogop2p.p2p;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdenor.Procesos;
import com.obdenor.lib.p2p.GrupoDePeers;
import com.obdenor.lib.p2p.Pares;
import com.obdenor.osito.ServidorCatalogo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.jxta.protocol.PeerAdvertisement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Las operaciones del catalogo, por ClienteServicio y el servidor osito de stubs/. Este peer
 * registra los productos de la carpeta del vendedor, en nombre de pares distintos.
 */
public class CatalogoTest {

	/**
	 * Shared by the class so pararOsito can kill the server process started in setup.
	 */
	private static final Procesos procesos = new Procesos();
	/**
	 * Product line the tests expect to see printed after "name: " once that par has registered.
	 */
	private static final String LIB01 = "LIB01:Libro de cocina:25:calle:Mayor 1:localidad:Madrid:provincia:Madrid:cp:28001:pais:Espana:final2:";
	private static ClienteServicio cliente;

	@BeforeClass
	public static void conectarConOsito() throws Exception {
		File osito = Procesos.carpeta("osito", null);
		procesos.arrancar(osito, ServidorCatalogo.class);
		Procesos.esperar(osito, "Catalogo en marcha", 60);
		Procesos.copiarDatos("vendedor", new File("."));
		Pares par = new Pares("cliente");
		par.limpiarCache();
		par.configuraPeer("prueba", "clave-prueba", 9710, 9711, ClienteAplicacionServicioCatalogo.NOMBRE_GRUPO);
		GrupoDePeers grupo = new GrupoDePeers(par.grupoCatalogo);
		ClienteServicioCatalogoP2P p2p = new ClienteServicioCatalogoP2P(grupo);
		// Discovery runs first so the following cache lookup can find osito; if nothing named
		// osito is cached, nextElement throws and every test fails in setup.
		grupo.descubrirPeers(null, null);
		p2p.setDestinatario((PeerAdvertisement) grupo.descubrirPeersDelCache("Name", "osito").nextElement());
		cliente = new ClienteServicio();
	}

	@AfterClass
	public static void pararOsito() {
		procesos.terminar();
	}

	/**
	 * Lo que imprime la operacion.
	 */
	private static String invocar(String operacion, String par) throws Exception {
		// System.out is swapped for a buffer, and the finally restores the console even when the
		// operation throws, so later output never lands in a stale buffer.
		PrintStream consola = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		try {
			cliente.invocarServicio(operacion, par);
		} finally {
			System.setOut(consola);
		}
		return salida.toString();
	}

	@Test
	public void registrar() throws Exception {
		String salida = invocar(ClienteAplicacionServicioCatalogo.REGISTRAR, "ana");
		assertTrue(salida, salida.contains(ClienteAplicacionServicioCatalogo.BIEN));
		assertTrue(salida, salida.contains("ana: " + LIB01));
	}

	@Test
	public void productosRegistrados() throws Exception {
		invocar(ClienteAplicacionServicioCatalogo.REGISTRAR, "bea");
		String salida = invocar(ClienteAplicacionServicioCatalogo.PRODUCTOSREGISTRADOS, "bea");
		// Only the prefix is checked, so any DIS02 line attributed to bea passes.
		assertTrue(salida, salida.contains("bea: DIS02:"));
	}

	@Test
	public void buscarGuardaLosProductosComoLosLeeLaCompra() throws Exception {
		invocar(ClienteAplicacionServicioCatalogo.REGISTRAR, "carlos");
		// The search by dani finds carlos's products because the server leaves out only the
		// searcher's own.
		invocar(ClienteAplicacionServicioCatalogo.BUSCAR, "dani");
		// The stored line has the seller's name inserted after the description and "null" in the
		// last field: "LIB01:Libro de cocina:25:...:final2:" becomes "LIB01:Libro de
		// cocina:carlos:25:...:Espana:null:".
		assertTrue(Files.readAllLines(Paths.get(ClienteAplicacionServicioCatalogo.PROVEEDORES)).contains(
				"LIB01:Libro de cocina:carlos:25:calle:Mayor 1:localidad:Madrid:provincia:Madrid:cp:28001:pais:Espana:null:"));
		String salida = invocar(ClienteAplicacionServicioCatalogo.PRODUCTOSBUSCADOS, "dani");
		assertTrue(salida, salida.contains("carlos: " + LIB01));
	}

	@Test
	public void eliminar() throws Exception {
		invocar(ClienteAplicacionServicioCatalogo.REGISTRAR, "eva");
		// ELIMINAR prints the products it removed; afterwards a search by another par must no
		// longer list eva.
		assertTrue(invocar(ClienteAplicacionServicioCatalogo.ELIMINAR, "eva").contains("eva: " + LIB01));
		assertFalse(invocar(ClienteAplicacionServicioCatalogo.BUSCAR, "fede").contains("eva:"));
	}

	@Test
	public void cambioIdParPasaLoRegistradoAlNuevoNombre() throws Exception {
		invocar(ClienteAplicacionServicioCatalogo.REGISTRAR, "gabi");
		// After the rename, the registered products belong to gabriela and gabi's list no longer
		// holds LIB01.
		assertTrue(cliente.cambioIdPar("gabi", "gabriela"));
		assertTrue(invocar(ClienteAplicacionServicioCatalogo.PRODUCTOSREGISTRADOS, "gabriela").contains("gabriela: " + LIB01));
		assertFalse(invocar(ClienteAplicacionServicioCatalogo.PRODUCTOSREGISTRADOS, "gabi").contains(LIB01));
	}

	@Test
	public void unaOperacionQueNoEsDelCatalogoDaError() throws Exception {
		// "vender" is not one of the catalogue operations, so the printed result must contain
		// ERROR.
		String salida = invocar("vender", "hugo");
		assertTrue(salida, salida.contains(ClienteAplicacionServicioCatalogo.ERROR));
	}
}
