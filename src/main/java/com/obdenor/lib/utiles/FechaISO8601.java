package com.obdenor.lib.utiles;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Fechas en formato ISO 8601.
 */
public class FechaISO8601 {

	/**
	 * @return la fecha y hora actuales, por ejemplo 2026-12-17T10:15:30+01:00
	 */
	public static String fechaISO() {
		return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}
}
