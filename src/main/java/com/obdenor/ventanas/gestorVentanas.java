package com.obdenor.ventanas;

import com.obdenor.catalogop2p.p2p.ClienteAplicacionServicioCatalogo;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialogos con los que el usuario maneja la aplicacion.
 */
public class gestorVentanas {

	private static final String TITULO = "Catalogo v1.0";
	private static final String[] PETICIONES = { ClienteAplicacionServicioCatalogo.REGISTRAR,
			ClienteAplicacionServicioCatalogo.BUSCAR, ClienteAplicacionServicioCatalogo.ELIMINAR,
			ClienteAplicacionServicioCatalogo.PRODUCTOSREGISTRADOS, ClienteAplicacionServicioCatalogo.PRODUCTOSBUSCADOS };
	private static final String[] DECISIONES = { "comprar", "esperar", "salir" };

	/**
	 * @return el nombre y la clave del par
	 */
	public String[] nombrePar() {
		return formulario("Datos del par", new JTextField(15), new JPasswordField(15), "Nombre:", "Clave:");
	}

	/**
	 * @return la operacion del catalogo elegida, en la primera posicion
	 */
	public String[] escogerPeticion() {
		Object peticion = JOptionPane.showInputDialog(null, "Operacion del catalogo:", TITULO,
				JOptionPane.QUESTION_MESSAGE, null, PETICIONES, PETICIONES[0]);
		return new String[] { (String) peticion };
	}

	/**
	 * @return "si" si el usuario quiere hacer otra operacion, "no" si no
	 */
	public String otraOperacion() {
		int respuesta = JOptionPane.showConfirmDialog(null, "¿Desea realizar otra operacion?", TITULO,
				JOptionPane.YES_NO_OPTION);
		return respuesta == JOptionPane.YES_OPTION ? "si" : "no";
	}

	/**
	 * @return "comprar", "esperar" o "salir"
	 */
	public String decisionCompra() {
		int decision = JOptionPane.showOptionDialog(null, "¿Que desea hacer?", TITULO, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, DECISIONES, DECISIONES[0]);
		return decision < 0 ? "salir" : DECISIONES[decision];
	}

	/**
	 * @return el identificador del producto y el nombre del proveedor
	 */
	public String[] datosCompra() {
		return formulario("Datos de la compra", new JTextField(15), new JTextField(15), "Producto:", "Proveedor:");
	}

	public void noConecta() {
		JOptionPane.showMessageDialog(null, "No se ha podido conectar con el servicio de catalogo", TITULO,
				JOptionPane.ERROR_MESSAGE);
	}

	public void error() {
		JOptionPane.showMessageDialog(null, "La respuesta recibida no es valida", TITULO, JOptionPane.ERROR_MESSAGE);
	}

	private static String[] formulario(String titulo, JTextField primero, JTextField segundo, String... etiquetas) {
		JPanel panel = new JPanel(new GridLayout(2, 2));
		panel.add(new JLabel(etiquetas[0]));
		panel.add(primero);
		panel.add(new JLabel(etiquetas[1]));
		panel.add(segundo);
		JOptionPane.showConfirmDialog(null, panel, titulo, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
		return new String[] { primero.getText(), segundo.getText() };
	}
}
