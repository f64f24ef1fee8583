/*
 * Writes navigation records, holding a response code and a navigation type, to the log that the
 * log manager returns for the navigation code. getSingleton rebuilds the shared instance whenever
 * it holds no log. A record that cannot be written because the log is missing goes as text to the
 * internal log.
 */
package es.solmevo.frmk.infraestructura.logs.navegacion;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.util.HashMap;

public class Q70LogNavegacion {

	public static final String RESPUESTA_OK = "OK";
	public static final String RESPUESTA_ERROR = "ERROR";
	public static final String RESPUESTA_NAVEGACION_ANOMALA = "NAV. ANOMALA";
	public static final String TIPO_NAVEGACION_ENTRADA = "ENTRADA";
	public static final String TIPO_NAVEGACION_SALIDA = "SALIDA";
	
	private static Q70LogNavegacion logNavegacion = null;
    private Q70Log log;

	private Q70LogNavegacion(){
        log = Q70GestorLogs.getSingleton().getLog(Q70ConstantesLogs.LOG_NAVEGACION);
        if (log==null) logNavegacion=null;
	}
	
	public synchronized static Q70LogNavegacion getSingleton() {
	    if (logNavegacion == null || logNavegacion.log == null) {
	        logNavegacion = new Q70LogNavegacion();
		}
		return logNavegacion;
	}

    public void log(String pCodRespuesta, String pTipo) {
		HashMap hm = new Q70Mensaje();

        hm.put(Q70ConstantesLogs.COD_RESPUESTA, pCodRespuesta);
        hm.put(Q70ConstantesLogs.TIPO_SALIDA, pTipo);

		// A NullPointerException here, from a missing log or from inside it, sends the map text to
		// the internal log.
		try {
			log.log(hm);
		} catch ( java.lang.NullPointerException e) {
		    Q70LogInterno.log(hm.toString());
		}
    }
    
    /**
     * False when the last lookup found no navigation log, or when the log reports itself disabled.
     */
    public boolean isEnabled() {
        if (log != null && log.isEnabled()) {
            return true;
        }
        return false;
    }

}
