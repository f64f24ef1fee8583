/*
 * Writes connector-call records to the log that the log manager returns for the connectors code.
 * getSingleton gives one shared instance. It looks the log up again whenever the held one is null,
 * so a later call can get a log the manager lacked earlier. Each record is a message map of six
 * fields. When no log is available, the map's text goes to the internal log instead.
 */
package es.solmevo.frmk.infraestructura.logs.conectores;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.util.HashMap;

public class Q70LogConectores {

	private static Q70LogConectores logConectores = null;
	private Q70Log log;

	public static final String RESULTADO_COMMIT = "COMMIT";
	public static final String RESULTADO_ROLLBACK = "ROLLBACK";
	public static final String RESULTADO_NA = "NA";

	private Q70LogConectores() {
		log = Q70GestorLogs.getSingleton().getLog(Q70ConstantesLogs.LOG_CONECTORES);
		if (log == null) {
			logConectores = null;
		}
	}

	/**
	 * Synchronized so concurrent callers do not race on the lookup; a null log is not kept, so
	 * each call retries it.
	 */
	public synchronized static Q70LogConectores getSingleton() {
		if (logConectores == null || logConectores.log == null) {
			logConectores = new Q70LogConectores();
		}
		return logConectores;
	}

	public void log(String cod_funcion, String tipo_conector,
			String mensaje_enviado, String codigo_respuesta,
			String resultado_transaccion, String datos_respuesta) {
		HashMap hm = new Q70Mensaje();
		hm.put(Q70ConstantesLogs.COD_FUNCION, cod_funcion);
		hm.put(Q70ConstantesLogs.TIPO_CONECTOR, tipo_conector);
		hm.put(Q70ConstantesLogs.MENSAJE_ENVIADO, mensaje_enviado);
		hm.put(Q70ConstantesLogs.CODIGO_RESPUESTA, codigo_respuesta);
		hm.put(Q70ConstantesLogs.RESULTADO_TRANSACCION, resultado_transaccion);
		hm.put(Q70ConstantesLogs.DATOS_RESPUESTA, datos_respuesta);

		// A null log, or a NullPointerException raised inside it, sends the map text to the
		// internal log, so the record is still kept.
		try {
			log.log(hm);
		} catch (java.lang.NullPointerException e) {
			Q70LogInterno.log(hm.toString());
		}
	}
        
    public boolean isEnabled() {
        if (log != null && log.isEnabled()) {
            return true;
        }
        return false;
    }
    
}
