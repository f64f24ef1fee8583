/*
 * Writes business-transaction records to the log that the log manager returns for the transactions
 * code. Each call packs six values into one message map: function code, method, input data,
 * response code, transaction result and response data. getSingleton rebuilds the shared instance
 * whenever it holds no log. A record that cannot be written because the log is missing goes as
 * text to the internal log.
 */
package es.solmevo.frmk.infraestructura.logs.transacciones;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.util.HashMap;

public class Q70LogTransacciones {

	private static Q70LogTransacciones logTransacciones = null;
	private Q70Log log;
	
	private Q70LogTransacciones() {
	    log = Q70GestorLogs.getSingleton().getLog(Q70ConstantesLogs.LOG_TRANSACCIONES);
	    if (log==null) logTransacciones=null;
	}
	
	/**
	 * Synchronized lookup; a null log is not kept, so every call retries until the manager
	 * supplies one.
	 */
	public synchronized static Q70LogTransacciones getSingleton() {
	    if (logTransacciones == null || logTransacciones.log == null) {
			logTransacciones = new Q70LogTransacciones();
		}
		return logTransacciones;
	}

	public void log(String pCodFuncionNegocio, String pMetodoFuncionNegocio, 
					String pDatosFuncionNegocio, String pCodRespuesta, 
					String pResultadoTransaccion, String pDatosRespuesta) {
		HashMap hm = new Q70Mensaje();

		hm.put(Q70ConstantesLogs.COD_FUNCION_NEGOCIO, pCodFuncionNegocio);
		hm.put(Q70ConstantesLogs.METODO_FUNCION_NEGOCIO, pMetodoFuncionNegocio);
		hm.put(Q70ConstantesLogs.DATOS_FUNCION_NEGOCIO, pDatosFuncionNegocio);
    	hm.put(Q70ConstantesLogs.COD_RESPUESTA, pCodRespuesta);
    	hm.put(Q70ConstantesLogs.RESULTADO_TRANSACCION, pResultadoTransaccion);
   		hm.put(Q70ConstantesLogs.DATOS_RESPUESTA, pDatosRespuesta);
        
		try {
			log.log(hm);
		} catch ( java.lang.NullPointerException e) {
		    Q70LogInterno.log(hm.toString());
		}
	}
		
    /**
     * Returns false both when no log was found and when the found log reports itself disabled.
     */
    public boolean isEnabled() {
        if (log != null && log.isEnabled()) {
            return true;
        }
        return false;
    }        	
	
}
