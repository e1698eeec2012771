/*
 * Runs the program end to end in three processes, each in a fresh folder: the osito server, then a
 * vendedor and a comprador running Respondedor.main, whose arguments answer the program's dialogs
 * in order. The vendedor logs in, registers and waits; only once it prints that it is waiting does
 * the comprador log in, search, try ZZ99, which must report unknown supplier data, and then buy
 * LIB01 with an OK status. The vendedor's ordenescompra folder must end up with exactly one order
 * carrying the comprador's name and address.
 */
package com.obdenor.catalogop2p.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdenor.Procesos;
import com.obdenor.comercio.cxml.CodigosStatusServicioCXML;
import com.obdenor.osito.ServidorCatalogo;
import com.obdenor.ventanas.Respondedor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * El programa entero, desde main hasta salir, con sus dialogos contestados: un vendedor registra
 * sus productos y espera; un comprador los busca, pide uno que no existe y compra otro.
 */
public class CompraTest {

	@Test
	public void unCompradorLeCompraAUnVendedor() throws Exception {
		Procesos procesos = new Procesos();
		// The finally kills every started process even when an assertion fails.
		try {
			File osito = Procesos.carpeta("osito", null);
			procesos.arrancar(osito, ServidorCatalogo.class);
			Procesos.esperar(osito, "Catalogo en marcha", 60);

			File vendedor = Procesos.carpeta("vendedor", "vendedor");
			procesos.arrancar(vendedor, Respondedor.class, "vendedor|clave-vendedor",
					ClienteAplicacionServicioCatalogo.REGISTRAR, "no", "esperar", "no", "salir");
			Procesos.esperar(vendedor, "Esperando peticiones de compra", 120);

			File comprador = Procesos.carpeta("comprador", "comprador");
			Process compra = procesos.arrancar(comprador, Respondedor.class, "comprador|clave-comprador",
					ClienteAplicacionServicioCatalogo.BUSCAR, "no", "comprar", "ZZ99|vendedor", "comprar",
					"LIB01|vendedor", "ok", "salir");
			// waitFor returns false on timeout, which fails the test.
			assertTrue(compra.waitFor(240, TimeUnit.SECONDS));
			// The process has already exited, so a one-second wait just reads its output and
			// checks the final line.
			String salida = Procesos.esperar(comprador, "Se va a salir del programa", 1);
			assertTrue(salida, salida.contains("Los datos del proveedor no son conocidos"));
			assertTrue(salida, salida.contains(CodigosStatusServicioCXML.CORRECTO_OK[2]));

			Procesos.esperar(vendedor, "Se va a salir del programa", 60);
			File[] ordenes = new File(vendedor, "ordenescompra").listFiles();
			assertEquals(1, ordenes.length);
			String orden = new String(Files.readAllBytes(ordenes[0].toPath()), "UTF-8");
			assertTrue(orden, orden.contains("<Nombre xml:lang=\"es\">comprador</Nombre>") && orden.contains("Gran Via 2"));
		} finally {
			procesos.terminar();
		}
	}
}
