package com.obdenor.lib.p2p;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroup;
import net.jxta.platform.NetworkConfigurator;
import net.jxta.platform.NetworkManager;

/**
 * Par JXTA de la aplicacion. Un par de tipo "cliente" es un edge que llega al grupo por el
 * rendezvous de la propiedad pares.rendezvous; cualquier otro es el rendezvous del grupo.
 * Cada par guarda su configuracion y su cache JXTA en la carpeta en la que se ejecuta, y
 * escucha por TCP en la interfaz de la propiedad pares.interfaz, sin multicast ni semillas publicas.
 */
public class Pares {

	public static final String DIRECTORIO_JXTA = ".jxta";
	public static final String ARCHIVO_NOMBRES = "nombrespeer.txt";
	public static final String PROPIEDAD_INTERFAZ = "pares.interfaz";
	public static final String PROPIEDAD_RENDEZVOUS = "pares.rendezvous";
	private static final long ESPERA_RENDEZVOUS = 60000;

	/**
	 * Grupo de peers de la aplicacion, una vez configurado el par.
	 */
	public PeerGroup grupoCatalogo;

	private final String tipo;
	private String nombre;

	public Pares(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * Borra la configuracion y la cache JXTA del par, que se crean de nuevo al configurarlo.
	 */
	public void limpiarCache() {
		borrar(new File(DIRECTORIO_JXTA));
	}

	private static void borrar(File archivo) {
		File[] hijos = archivo.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				borrar(hijo);
			}
		}
		archivo.delete();
	}

	/**
	 * Arranca el par JXTA con el nombre y la clave dados, en el grupo indicado, escuchando en el
	 * primer puerto libre entre puertoInicial y puertoFinal (JXTA no busca otro si esta ocupado).
	 */
	public void configuraPeer(String nombre, String clave, int puertoInicial, int puertoFinal, String nombreGrupo)
			throws ExcepcionP2P {
		this.nombre = nombre;
		boolean cliente = "cliente".equals(tipo);
		NetworkManager red;
		try {
			versionDeJava();
			red = new NetworkManager(cliente ? NetworkManager.ConfigMode.EDGE
					: NetworkManager.ConfigMode.RENDEZVOUS, nombre, new File(DIRECTORIO_JXTA).toURI());
			red.setUseDefaultSeeds(false);
			red.setInfrastructureID(IDFactory.newPeerGroupID(nombreGrupo.getBytes()));
			NetworkConfigurator configuracion = red.getConfigurator();
			configuracion.setName(nombre);
			configuracion.setPrincipal(nombre);
			configuracion.setPassword(clave);
			configuracion.setInfrastructureName(nombreGrupo);
			configuracion.setUseMulticast(false);
			configuracion.setHttpEnabled(false);
			configuracion.setTcpInterfaceAddress(System.getProperty(PROPIEDAD_INTERFAZ));
			int puerto = puertoLibre(puertoInicial, puertoFinal);
			configuracion.setTcpPort(puerto);
			configuracion.setTcpStartPort(puerto);
			configuracion.setTcpEndPort(puerto);
			configuracion.clearRendezvousSeeds();
			configuracion.clearRendezvousSeedingURIs();
			configuracion.clearRelaySeeds();
			configuracion.clearRelaySeedingURIs();
			if (cliente) {
				configuracion.addSeedRendezvous(new URI(System.getProperty(PROPIEDAD_RENDEZVOUS)));
				configuracion.setUseOnlyRendezvousSeeds(true);
			}
			grupoCatalogo = red.startNetwork();
		} catch (Exception e) {
			throw new ExcepcionP2P("No se pudo arrancar el par " + nombre, e);
		}
		if (cliente && !red.waitForRendezvousConnection(ESPERA_RENDEZVOUS)) {
			throw new ExcepcionP2P("No se pudo conectar con el rendezvous del grupo " + nombreGrupo);
		}
		// El anuncio del par queda en el rendezvous, que es quien contesta cuando se piden todos los
		// peers del grupo (una consulta sin atributo no llega a los demas edges).
		grupoCatalogo.getDiscoveryService().remotePublish(grupoCatalogo.getPeerAdvertisement());
	}

	/**
	 * Primer puerto libre del rango en la interfaz del par, o el ultimo si no hay ninguno libre.
	 */
	private static int puertoLibre(int puertoInicial, int puertoFinal) throws IOException {
		InetAddress interfaz = InetAddress.getByName(System.getProperty(PROPIEDAD_INTERFAZ));
		for (int puerto = puertoInicial; puerto < puertoFinal; puerto++) {
			try (ServerSocket prueba = new ServerSocket(puerto, 1, interfaz)) {
				return puerto;
			} catch (IOException ocupado) {
				System.out.println("El puerto " + puerto + " esta ocupado");
			}
		}
		return puertoFinal;
	}

	/**
	 * JXTA 2.5 pide la version de especificacion del paquete java.lang, que desde Java 9 no
	 * existe: se le da una. Necesita --add-opens java.base/java.lang=ALL-UNNAMED.
	 */
	private static void versionDeJava() throws ReflectiveOperationException {
		Package lang = Package.getPackage("java.lang");
		if (lang.getSpecificationVersion() == null) {
			Constructor<?> version = Class.forName("java.lang.Package$VersionInfo").getDeclaredConstructor(
					String.class, String.class, String.class, String.class, String.class, String.class, URL.class);
			version.setAccessible(true);
			Field campo = Package.class.getDeclaredField("versionInfo");
			campo.setAccessible(true);
			campo.set(lang, version.newInstance(null, "1.8", null, null, null, null, null));
		}
	}

	/**
	 * Nombres que ha usado el par en esta carpeta, el ultimo al final y seguidos de null. Si
	 * aun no ha usado ninguno, el nombre con el que se ha configurado.
	 */
	public String[] leerNombresPeer() throws IOException {
		List<String> nombres = new ArrayList<String>();
		File archivo = new File(ARCHIVO_NOMBRES);
		if (archivo.exists()) {
			nombres.addAll(Files.readAllLines(archivo.toPath()));
		}
		if (nombres.isEmpty()) {
			nombres.add(nombre);
		}
		return nombres.toArray(new String[nombres.size() + 1]);
	}

	/**
	 * Anade un nombre al archivo de nombres usados por el par.
	 */
	public void guardarEnFichero(String nombreUsado) throws IOException {
		try (FileWriter salida = new FileWriter(ARCHIVO_NOMBRES, true)) {
			salida.write(nombreUsado + System.lineSeparator());
		}
	}
}
