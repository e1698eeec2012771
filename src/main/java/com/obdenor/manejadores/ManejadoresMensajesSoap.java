package com.obdenor.manejadores;

import com.obdenor.comercio.cxml.CodigosStatusServicioCXML;

import javax.swing.JOptionPane;

/**
 * Muestra al usuario el resultado de las respuestas que recibe.
 */
public class ManejadoresMensajesSoap {

	private static final String[][] CODIGOS = { CodigosStatusServicioCXML.CORRECTO_OK,
			CodigosStatusServicioCXML.ERROR_PETICION_INCORRECTA, CodigosStatusServicioCXML.ERROR_CREDENCIALES,
			CodigosStatusServicioCXML.ERROR_PAGO, CodigosStatusServicioCXML.ERROR_PRODUCTO };

	/**
	 * Muestra lo que significa el codigo de estado de la respuesta a una compra.
	 */
	public void operacionCompra(String codigo) {
		String texto = "Codigo de estado desconocido: " + codigo;
		for (String[] estado : CODIGOS) {
			if (estado[0].equals(codigo)) {
				texto = estado[2] + " (" + estado[0] + " " + estado[1] + ")";
			}
		}
		System.out.println(texto);
		JOptionPane.showMessageDialog(null, texto, "Resultado de la compra", CodigosStatusServicioCXML.CORRECTO_OK[0]
				.equals(codigo) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
	}
}
