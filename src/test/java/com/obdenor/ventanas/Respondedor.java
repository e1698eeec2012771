/*
 * Answers Swing dialogs like a user from a queue of responses. A daemon thread polls the open
 * windows every 200 ms, picks showing dialogs whose JOptionPane has no value yet, and answers each
 * on the event thread with the next queued response until the queue is empty. main queues the
 * command-line arguments, runs the application and then exits. Each answered dialog is printed and
 * recorded in dialogos as "title: message".
 */
package com.obdenor.ventanas;

import com.obdenor.catalogop2p.p2p.ClienteAplicacionServicioCatalogo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Contesta en orden, como un usuario, los dialogos que muestra el programa: "a|b" rellena los
 * campos de un formulario, una opcion elige esa opcion, "no" dice que no y cualquier otra
 * respuesta acepta. Apunta el titulo y el mensaje de cada dialogo.
 */
public class Respondedor extends Thread {

	/**
	 * Synchronized because entries are added on the Swing event thread while other threads may
	 * read the list.
	 */
	public final List<String> dialogos = Collections.synchronizedList(new ArrayList<String>());
	private final Deque<String> respuestas;

	public Respondedor(String... respuestas) {
		this.respuestas = new ArrayDeque<String>(Arrays.asList(respuestas));
		setDaemon(true);
		// Constructing the object is enough to start answering; as a daemon it never keeps the JVM
		// alive with answers left unused.
		start();
	}

	/**
	 * Ejecuta el programa desde main con los dialogos contestados por los argumentos.
	 */
	public static void main(String[] respuestas) {
		new Respondedor(respuestas);
		ClienteAplicacionServicioCatalogo.main(new String[0]);
		// Exits explicitly so leftover non-daemon threads, such as Swing's event thread, do not
		// keep the process running.
		System.exit(0);
	}

	public void run() {
		try {
			while (!respuestas.isEmpty()) {
				for (Window ventana : Window.getWindows()) {
					JOptionPane panel = ventana.isShowing() ? panel(ventana) : null;
					// UNINITIALIZED_VALUE means the dialog is still unanswered; a panel already
					// answered but not yet closed is skipped so it does not consume a second
					// response.
					if (panel != null && panel.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
						String titulo = ((Dialog) ventana).getTitle();
						// invokeAndWait changes the panel on the event thread and blocks until
						// done, so the next poll sees the value already set.
						SwingUtilities.invokeAndWait(() -> contestar(titulo, panel, respuestas.poll()));
					}
				}
				Thread.sleep(200);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	private void contestar(String titulo, JOptionPane panel, String respuesta) {
		String dialogo = titulo + ": " + (panel.getMessage() instanceof String ? panel.getMessage() : "");
		System.out.println("Dialogo " + dialogo + " -> " + respuesta);
		dialogos.add(dialogo);
		List<JTextField> campos = new ArrayList<JTextField>();
		buscarCampos(panel, campos);
		// Checked in order: a text-input dialog takes the response as its input value; a form gets
		// its fields filled; an option dialog takes the response string as the chosen option; any
		// other dialog answers NO only for "no" and YES otherwise.
		if (panel.getWantsInput()) {
			panel.setInputValue(respuesta);
			panel.setValue(JOptionPane.OK_OPTION);
		} else if (!campos.isEmpty()) {
			// "vendedor|clave-vendedor" puts "vendedor" in the first field and "clave-vendedor" in
			// the second; fields beyond the number of parts keep their text.
			String[] textos = respuesta.split("\\|");
			for (int i = 0; i < textos.length; i++) {
				campos.get(i).setText(textos[i]);
			}
			panel.setValue(JOptionPane.OK_OPTION);
		} else if (panel.getOptions() != null) {
			panel.setValue(respuesta);
		} else {
			panel.setValue("no".equals(respuesta) ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION);
		}
	}

	/**
	 * Depth-first search returning the first JOptionPane found, or null when the window holds
	 * none.
	 */
	private static JOptionPane panel(Container contenedor) {
		for (Component componente : contenedor.getComponents()) {
			JOptionPane panel = componente instanceof JOptionPane ? (JOptionPane) componente
					: componente instanceof Container ? panel((Container) componente) : null;
			if (panel != null) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * Collects fields depth-first in component order, which decides which "|" part goes into which
	 * field.
	 */
	private static void buscarCampos(Container contenedor, List<JTextField> campos) {
		for (Component componente : contenedor.getComponents()) {
			if (componente instanceof JTextField) {
				campos.add((JTextField) componente);
			} else if (componente instanceof Container) {
				buscarCampos((Container) componente, campos);
			}
		}
	}
}
