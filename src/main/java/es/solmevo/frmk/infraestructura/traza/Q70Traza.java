package es.solmevo.frmk.infraestructura.traza;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70ConfiguracionLog;
import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.Q70Mensaje;
import es.solmevo.frmk.infraestructura.logs.base.impl.Q70FactoriaLogImpl;
import es.solmevo.frmk.infraestructura.logs.base.impl.Q70GestorDatosComunesImpl;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70LogFactory;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Clase que permite trazar eventos de aplicación. Ofrece 2 métodos de
 * trazado. El primero devuelve si se permiten o no trazas y segundo permite
 * registrar una traza.
 */
public class Q70Traza implements Q70Arrancable {

    /** Código de configuración del componente de traza en el arranque-conf.*/
    private static final String TRACER_ROOT = "/TRACER";

    /** Longitud de TRACER_ROOT.*/
    private static final int LOGS_ROOT_LENGTH = TRACER_ROOT.length();

    /**
     * Path de configuración del parámetro LOG_INTERNO_ACTIVO.
     */
    private static final String LOG_INTERNO_ACTIVO = "/CONFIGURACION"
        + "/LOG_INTERNO_ACTIVO";

    /** Factoría de logs que permite obtener concretamente el log.*/
    private Q70LogFactory logFactory = null;

    /** Gestor de datos comunes para aplicar a los objetos log.*/
    private Q70GestorDatosComunes commonDataManager = null;

    /** Objeto log con el que se realiza el registro de los logs.*/
    private Q70Log log;

    /** Objeto de configuración con el que se realiza la construcción.*/
    private Q70ConfiguracionLog conf = null;

    /** Lista con las condiciones lógicas para el parseador.*/
    private ArrayList postFixCondition;

    /** Instancia del Singleton.*/
    private static Q70Traza tracer;

    /**
     * Nombre del archivo de configuración en el que se producirán las recargas en el
     * caso de realizarse.
     */
    private String fileName;

    /**
     * Devuelve el singleton. Lo inicializa si es necesario .
     *
     * @return singleton de la clase
     */
    public static synchronized Q70Traza getSingleton() {
        // Synchronized so that concurrent first calls still create a single instance.
        if (tracer == null) {
            tracer = new Q70Traza();
        }
        return tracer;
    }

    /**
     * Constructor privado con acceso mediante el patrón Singleton.
     */
    private Q70Traza() {
        // The log stays null until afterCreate runs configure. Until then isTraceActive reports
        // the service as unavailable and trace writes nothing.
        this.logFactory = new Q70FactoriaLogImpl();
        this.commonDataManager = new Q70GestorDatosComunesImpl();
    }

    /**
     * Devuelve la instancia del gestor de datos comunes.
     *
     * @return Gestor de datos comunes
     */
    public Q70GestorDatosComunes getCommonDataManager() {
        return this.commonDataManager;
    }

    /**
     * Vuelca las trazas pendientes.
     */
    public void flushPendingMessages() {
        logFactory.flushAll();
    }

    /**
     * Realiza la configuración del componente con el archivo fileName.
     *
     * @param fileName Path (dentro del classpath) del fichero de configuracion.
     */
    private void configure(String fileName) {
        // Configuration errors are printed and swallowed. The log is still built from whatever the
        // builder collected, and a later reConfigure replaces both the log and the parsed
        // condition.
        Q70ConfiguradorTraza constructorTraza =
            new Q70ConfiguradorTraza();
        InputStream ficheroLogs =
            Q70GestorArranqueConfiguracion.getResourceAsStream(fileName);
        Q70Configurador configurador =
            new Q70Configurador(constructorTraza, ficheroLogs);
        try {
            configurador.generateConfiguration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        conf = constructorTraza.getConfiguration();

        log = logFactory.getLog(Q70ConstantesLogs.TRAZA, conf, commonDataManager);

        // If parsing fails, postFixCondition keeps its previous value. On the first configuration
        // that value is null, which evaluateCondition treats as "no filter".
        parseCondition();
    }

    /**
     * Inicializa a partir del fichero de configuración la traza.
     *
     * @param fileName Path (dentro del classpath) del fichero de configuracion.
     */
    public void afterCreate(String fileName) {
        // The name is kept so that reConfigure can reload the same resource. Calling reConfigure
        // before afterCreate passes null.
        this.fileName = fileName;
        if (Q70LogInterno.isEnabled()){
            Q70LogInterno.log("After create called: \n        fileName= "
                        + fileName);
        }
        configure(fileName);
    }

    /**
     * Reconfigura la traza.
     */
    public void reConfigure() {
        if (Q70LogInterno.isEnabled()) {
            Q70LogInterno.log("Reconfigure called");
        }
        configure(fileName);
    }

    /**
     * Actualmente, pide a la factoría de logs que vuelque las trazas pendientes.
     */
    public void beforeDestroy() {
        if (Q70LogInterno.isEnabled()) {
            Q70LogInterno.log("Before destroy called");
        }
        flushPendingMessages();
    }

    /**
     * Devuelve si se cumple o no la condición configurada. Si se produce un
     * error en la evaluación de la expresión logueará el error si se ha
     * indicado en el trazador interno y devolverá false.
     *
     * @param componente Nombre del componente lógico que está generando la
     *        traza.
     * @param nivel Nombre del nivel para el que se genera la traza
     * @return boolean Se cumple la condición
     */
    private boolean evaluateCondition(String componente, String nivel) {
        // With no condition configured, every trace passes.
        if (postFixCondition == null || postFixCondition.size() == 0) {
            return true;
        }
        Q70EvaluadorCondicion evaluator = new Q70EvaluadorCondicion();
        // The common data is copied into a new map, so adding COMPONENTE and NIVEL never alters
        // the manager's map. These two keys overwrite any common entries with the same name.
        HashMap vars = new HashMap();
        Map maptmp = commonDataManager.getDataMap();
        if (maptmp != null) {
            vars.putAll(maptmp);
        }
        vars.put("COMPONENTE", componente);
        vars.put("NIVEL", nivel);
        evaluator.setVariables(vars);

        try{
            // Any evaluation error ends in false, so the trace is dropped rather than written.
            return evaluator.evaluateBoolExpr(postFixCondition);
        }
        catch(Q70ExcepcionEvaluadorCondicion e){
            if (Q70LogInterno.isEnabled()) {
                Q70LogInterno.log("Error al evaluar la expresión de activación. "
                        + e.getMessage());
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Analiza la condición configurada para ponerla en forma postfija, lo que
     * hará más eficiente la ejecución del mecanismo.
     */
    private void parseCondition() {
        Q70AnalizadorCondicion parser;
        parser = new Q70AnalizadorCondicion();
        parser.setCondition(conf.getProperty("CONDICION"));
        // This value is dereferenced without a null check, so the generic attributes property must
        // be present in the configuration.
        String vartmp = conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS);
        // Parenthesised digit groups are removed. For example, "USUARIO(20), SESION(10)" becomes
        // "USUARIO, SESION", and the final names are "USUARIO, SESION,COMPONENTE,NIVEL".
        vartmp = vartmp.replaceAll("\\(\\d*\\)", "").trim();
        // The comma is added only when there are generic names, so an empty property yields just
        // "COMPONENTE,NIVEL" with no leading comma.
        if (!vartmp.equals("")) {
            vartmp += ",";
        }
        parser.setVariableNames(vartmp + "COMPONENTE,NIVEL");

        try {
            parser.parseBoolExpr();
            postFixCondition = parser.getParsedCondition();
        } catch (Q70ExcepcionAnalizadorCondicion e) {
            Q70LogInterno.log(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Indica si la traza está activa.
     *
     * @return boolean
     */
    public boolean isTraceActive() {

        // A null log means the tracer was never configured. The notice goes to stderr on every
        // call, and the method returns false.
        if (log == null) {
            System.err.println(
                "Error. El servicio de traza no está disponible."
                    + " Debe configurarse antes de ser utilizado.");
        } else if (log.isEnabled()) {
            return true;
        }

        return false;

    }

    /**
     * Método para incluir una línea en el log de Tracer.
     *
     * @param componente es el nombre del componente que genera la traza.
     * @param level es el nivel de la traza.
     * @param message es el mensaje de Tracer.
     */
    public void trace(
        String componente,
        Q70TraceLevel level, String message) {
        // A null level is treated as DEBUG.
        if (null == level) {
            level = Q70TraceLevel.DEBUG;
        }
        // The checks run in order of cost. The condition, which builds a variable map, is
        // evaluated only when the log exists and is enabled.
        if (null != log && log.isEnabled()
            && this.evaluateCondition(componente, level.toString())) {
            HashMap logData = new Q70Mensaje();
            logData.put(Q70ConstantesLogs.COMPONENTE, componente);
            logData.put(Q70ConstantesLogs.NIVEL, level.toString());
            logData.put(Q70ConstantesLogs.MENSAJE, message);
            log.log(logData);
        }
    }
}
