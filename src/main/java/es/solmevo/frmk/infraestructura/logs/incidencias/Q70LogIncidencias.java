/*
 * Writes exception reports to the log that the log manager returns for the incidents code. Each
 * report is a message map holding the exception message, its printed stack trace, a component and
 * a severity. getSingleton rebuilds the shared instance whenever it holds no log. A record that
 * cannot be written goes as text to the internal log. The shorter log overloads fill in defaults,
 * so log(e) records component GESTOR DE EXCEPCIONES and severity ERROR.
 */
package es.solmevo.frmk.infraestructura.logs.incidencias;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class Q70LogIncidencias {

	private static Q70LogIncidencias logIncidencias = null;
	private Q70Log log;
    protected static final String GRAVEDAD_DEFECTO = "ERROR";
    protected static final String COMPONENTE_DEFECTO = "GESTOR DE EXCEPCIONES";

	private Q70LogIncidencias(){
	    log = Q70GestorLogs.getSingleton().getLog(Q70ConstantesLogs.LOG_INCIDENCIAS);
	    if (log==null) logIncidencias=null;
	}

	public synchronized static Q70LogIncidencias getSingleton() {
	    if (logIncidencias == null || logIncidencias.log == null) {
			logIncidencias = new Q70LogIncidencias();
		}
		return logIncidencias;
	}
	
	public void log(Throwable excepcion) {
		log(excepcion, COMPONENTE_DEFECTO, GRAVEDAD_DEFECTO);
	}

	public void log(Throwable excepcion, String componente) {
		log(excepcion, componente, GRAVEDAD_DEFECTO);
	}

	public void log(Throwable excepcion, String componente, String gravedad) {
		HashMap hm = new Q70Mensaje();

		// A null exception still yields a record, with null message and stack entries alongside
		// the component and severity.
		if (excepcion!=null) {
			StringWriter buffer = new StringWriter();
			PrintWriter out = new PrintWriter(buffer);
			excepcion.printStackTrace(out);
			String pila = "\n"+buffer.toString();

			hm.put(Q70ConstantesLogs.EXCEPCION, excepcion.getMessage());
			hm.put(Q70ConstantesLogs.PILA, pila);
		} else {
			hm.put(Q70ConstantesLogs.EXCEPCION, null);
			hm.put(Q70ConstantesLogs.PILA, null);
		}
		hm.put(Q70ConstantesLogs.COMPONENTE, componente);
		hm.put(Q70ConstantesLogs.GRAVEDAD, gravedad);

		// A missing log, or any NullPointerException raised while writing, routes the map text to
		// the internal log.
		try {
			log.log(hm);			
		} catch ( java.lang.NullPointerException e) {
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
