package com.obdenor;

import static org.junit.Assert.fail;

import com.obdenor.lib.p2p.Pares;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Peers del programa en procesos propios, cada uno en su carpeta, como los arranca el README.
 */
public class Procesos {

	public static final File DATOS = new File(System.getProperty("datos"));

	private final List<Process> procesos = new ArrayList<Process>();

	/**
	 * Carpeta vacia con una copia de los archivos de datos del rol dado (ninguno si es null).
	 */
	public static File carpeta(String nombre, String rol) throws IOException {
		File carpeta = new File(nombre).getAbsoluteFile();
		if (carpeta.exists()) {
			Files.walk(carpeta.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(ruta -> ruta.toFile().delete());
		}
		carpeta.mkdirs();
		copiarDatos(rol, carpeta);
		return carpeta;
	}

	public static void copiarDatos(String rol, File carpeta) throws IOException {
		File[] archivos = rol == null ? new File[0] : new File(DATOS, rol).listFiles();
		for (File archivo : archivos) {
			Files.copy(archivo.toPath(), new File(carpeta, archivo.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Arranca la clase en su carpeta, con lo que imprime en salida.txt.
	 */
	public Process arrancar(File carpeta, Class<?> clase, String... argumentos) throws IOException {
		List<String> orden = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-Djava.util.logging.config.file=/dev/null",
				"-D" + Pares.PROPIEDAD_INTERFAZ + "=" + System.getProperty(Pares.PROPIEDAD_INTERFAZ),
				"-D" + Pares.PROPIEDAD_RENDEZVOUS + "=" + System.getProperty(Pares.PROPIEDAD_RENDEZVOUS),
				"-cp", System.getProperty("java.class.path"), clase.getName()));
		orden.addAll(Arrays.asList(argumentos));
		Process proceso = new ProcessBuilder(orden).directory(carpeta).redirectErrorStream(true)
				.redirectOutput(new File(carpeta, "salida.txt")).start();
		procesos.add(proceso);
		return proceso;
	}

	/**
	 * Espera a que el proceso de la carpeta imprima el texto, y devuelve lo que ha impreso.
	 */
	public static String esperar(File carpeta, String texto, int segundos) throws Exception {
		String salida = "";
		for (int i = 0; i < segundos * 2 && !salida.contains(texto); i++) {
			Thread.sleep(500);
			salida = new String(Files.readAllBytes(new File(carpeta, "salida.txt").toPath()), StandardCharsets.UTF_8);
		}
		if (!salida.contains(texto)) {
			fail(carpeta.getName() + " no imprimio \"" + texto + "\":\n" + salida);
		}
		return salida;
	}

	public void terminar() {
		for (Process proceso : procesos) {
			proceso.destroyForcibly();
		}
	}
}
