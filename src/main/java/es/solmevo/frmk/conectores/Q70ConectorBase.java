/*
 * Base for connectors that are configured from a file and build JNDI contexts. afterCreate stores
 * the configuration file name and then calls the subclass's configure, which is expected to fill
 * contextos. getContexto then turns a name into a new InitialContext, using the environment
 * Hashtable that contextos holds under that name.
 */
package es.solmevo.frmk.conectores;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class Q70ConectorBase implements Q70Arrancable {

    protected Context contexto;
    protected HashMap contextos;
    protected String fileNameConfiguracion;

    protected static Q70Traza traza = Q70Traza.getSingleton();
    
    private static final String ID_COMPONENTE = "CONECTOR";

    
    public abstract void beforeDestroy();

    public abstract void reConfigure();
    
    protected abstract void configure();

    /**
     * The file name is stored before configure runs because subclasses read fileNameConfiguracion
     * inside configure.
     */
    public void afterCreate(String fileNameConfiguracion) {

        this.fileNameConfiguracion = fileNameConfiguracion;

        configure();

    }

    /**
     * Each call creates a new InitialContext. A null name gives the default environment. Otherwise
     * the name must be a key of contextos, and a missing map or unknown name throws
     * NamingException.
     */
    protected Context getContexto(String nombreContexto) throws NamingException {

        Context contexto;

        Object entornoRaw;

        if (nombreContexto == null) {
            contexto = new InitialContext();
        } else {
            if (contextos==null) {
                throw new NamingException(
                    "Contexto inicial '" + nombreContexto + "' no existente en la configuracion de:"
                        + this.getClass().toString());
            }
                
            entornoRaw = contextos.get(nombreContexto);

            if (entornoRaw == null) {
                throw new NamingException(
                    "Contexto inicial '" + nombreContexto + "' no existente en la configuracion de:"
                        + this.getClass().toString());
            }

            // Values in contextos must be Hashtables, because they are cast here to build the
            // context environment.
            contexto = new InitialContext((Hashtable)entornoRaw);
        }

        return contexto;
    }

    protected Context getContexto() throws NamingException {
        return getContexto(null);
    }
}
