package es.solmevo.frmk.infraestructura.traza;

/**
 * Niveles posibles utilizados para filtrar los mensajes de traza. Su uso se
 * realiza a través del componente de traza. Valores posibles:
 * <ul>
 * <li>DEBUG</li>
 * <li>WARN</li>
 * <li>INFO</li>
 * <li>ERROR</li>
 * <li>FATAL</li>
 * </ul>
 */
public class Q70TraceLevel {

    /**
     * Nombre del nivel de traza
     */
    private final String name;

    /**
     * Constructor privado para evitar que puedan crearse nuevos niveles.
     */
    private Q70TraceLevel(String name) {
        // The constructor is private, so the five constants below are the only instances and can
        // be compared by identity.
        this.name = name;
    }

    /**
     * Devuelve el nombre del nivel de traza.
     */
    public String toString() {
        // This name is the NIVEL variable seen by the activation condition and the level stored in
        // each trace message.
        return name;
    }

    /**
     * Nivel DEBUG. Desde el cual se recibe la traza más en detalle. Normalmente
     * se utiliza para tracear paso a paso mensajes con objeto de realizar
     * depuración.
     */
    public static final Q70TraceLevel DEBUG = new Q70TraceLevel("DEBUG");

    /**
     * Nivel WARN. Normalmente se utiliza para aquellos mensajes que indican un
     * comportamiento extraño en la ejecución de la aplicación.
     */
    public static final Q70TraceLevel WARN = new Q70TraceLevel("WARN");

    /**
     * Nivel INFO. Información normalmente de funcionamiento normal de la
     * aplicación.
     */
    public static final Q70TraceLevel INFO = new Q70TraceLevel("INFO");

    /**
     * Nivel ERROR. Registra errores que interrumpen la ejecución normal de la
     * aplicación pero que no afectan al servidor en general.
     */
    public static final Q70TraceLevel ERROR = new Q70TraceLevel("ERROR");

    /**
     * Nivel FATAL. Registra errores graves que afectan al servidor en general.
     */
    public static final Q70TraceLevel FATAL = new Q70TraceLevel("FATAL");

}
