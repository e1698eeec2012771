package com.obdenor.lib.utiles;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Registro de lo que hace la aplicacion, en el archivo "nombre.log" de la carpeta del par.
 */
public class Log {

	private final String archivo;

	public Log(String nombre) {
		archivo = nombre + ".log";
	}

	public void iniciar() {
		apuntar("Inicio del registro");
	}

	public void apuntar(String texto) {
		try (FileWriter salida = new FileWriter(archivo, true)) {
			salida.write(FechaISO8601.fechaISO() + " " + texto + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}
}
