/*
 * Keeps a sliding window of recent access times and reports their integer mean, using one instance
 * created when the class loads. The window size comes from the global property
 * NUMERO_MUESTRAS_TIEMPO_RESPUESTA, with 20 kept when the value is not a number. All instance
 * methods synchronize on the instance, so recording and averaging never interleave.
 */
package es.solmevo.frmk.control.monitor;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.util.ArrayList;

public class Q70MonitorTiemposAcceso {
	private static Q70MonitorTiemposAcceso monitorTiemposAcceso;

	static {
		monitorTiemposAcceso = new Q70MonitorTiemposAcceso();
	}

	private Q70MonitorTiemposAcceso() {
		super();
		try {
			String numeroElementos = Q70GestorArranqueConfiguracion.getGlobalProperty("NUMERO_MUESTRAS_TIEMPO_RESPUESTA");
			// Field initializers run before this body even though they appear later in the class,
			// so 20 is already set and only a parsable value overrides it.
			numberOfElements = Integer.parseInt(numeroElementos);
		} catch (NumberFormatException e) {
		}
	}

	public static Q70MonitorTiemposAcceso getSingleton() {
		return monitorTiemposAcceso;
	}

	private ArrayList list = new ArrayList();

	private int numberOfElements = 20;

	public synchronized void setNumberOfElements(int number) {
		this.numberOfElements = number;
	}

	public synchronized void setAccessTime(long time) {
		// A loop rather than a single removal so lowering the limit trims the excess; e.g. 20
		// samples with limit 5 removes 16, then adds one to reach 5.
		while (list.size() >= numberOfElements) {
			list.remove(0);
		}
		list.add(new Long(time));
	}

	public synchronized long getAverageTime() {
		// Sin muestras registradas todavia
		if (list.isEmpty()) {
			return 0;
		}
		long tiempoTotal = 0;
		for (int i = 0; i < list.size(); i++) {
			tiempoTotal += ((Long) list.get(i)).longValue();
		}
		// Integer division truncates; samples 10 and 11 give 10.
		return tiempoTotal / list.size();
	}

}
