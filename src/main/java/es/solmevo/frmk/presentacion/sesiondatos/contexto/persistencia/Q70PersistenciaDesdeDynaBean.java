package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * Manejador de la persistencia de un contexto, que almacena el contexto mediante
 * otro manejador.
 * </p> 
 * <p>
 * Este manejador se usa cuando se recibe una implementacion para el contexto -
 * por ejemplo en una clase no heredada de <b>Q70ContextoBasico </b>, y se
 * necesita del mismo modo que el contexto se almacene en datos -fichero, bbdd,
 * etc-.
 * </p>
 * 
 *
 *         <p>
 *         <U>Responsabilidades:</U>
 *         </p>
 * 
 *         <p>
 *         Delegar en otro manejador de contexto los metodos definidos para
 *         almacenar, borrar el contexto, y los metodos de consulta para obtener
 *         el objeto al cual se acopla.
 *         </p>
 * 
 * @see Q70ManejadorPersistenciaContextoEJIE
 * @see Q70ContextoJerarquicoEJIE
 */
public class Q70PersistenciaDesdeDynaBean
		implements Q70ManejadorPersistenciaContextoEJIE, Serializable {

	// Traza asociada a la clase
	/** Traza principal asociada a la aplicacion. */
	protected transient static Q70Traza traza = Q70Traza.getSingleton();

	// Identificador del manejador
	private static final String ID_COMPONENTE = "PERSISTENCIA_DESDE_DYNABEAN";

	/** Contexto completo mantenible por las distintas factorias. */
	private transient Q70ContextoJerarquicoEJIE contextoEJIEParent;

	/**
	 * Configuracion del manejador.
	 */
	private transient DynaBean dynaBeanConfiguracion;

	/**
	 * Objeto manejador de la persistencia del contexto.
	 */
	private Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia;

	/**
	 * Creacion de un nuevo objeto del tipo <i>Q70PersistenciaDesdeDynaBean </i>
	 * 
	 * @param configuracion
	 *            DynaBean
	 * @throws Q70PersistenciaMalInicializadaException
	 */
	public Q70PersistenciaDesdeDynaBean(
			Object configuracion) throws Q70PersistenciaMalInicializadaException {

		// Only manejadorPersistencia survives serialization. The parent context and the
		// configuration are transient, so after deserialization setContextoEJIEParent must be
		// called again, and toDynaBean returns null until then.
		super();
		initialize(configuracion);

	}

	/**
	 * Inicializacion del objeto.
	 * @param configuracion
	 * @throws Q70PersistenciaMalInicializadaException
	 */
	protected void initialize(Object configuracion)
			throws Q70PersistenciaMalInicializadaException {

		// Only a DynaBean is accepted. Null or any other type throws
		// Q70PersistenciaMalInicializadaException.
		if (configuracion != null && configuracion instanceof DynaBean) {
			dynaBeanConfiguracion = (DynaBean) configuracion;
		} else {
			throw new Q70PersistenciaMalInicializadaException(
					ID_COMPONENTE, getClass().toString(), "initialize()",
					"Clase incorrectamente inicializada", null);
		} // end else

	}

	/**
	 * Obtenemos el contexto asociado.
	 */
	protected Q70ContextoJerarquicoEJIE getContextoEJIEParent() {
		// This is null until setContextoEJIEParent is called, and null again after
		// deserialization.
		return this.contextoEJIEParent;
	}

	/**
	 * Parámetro de entrada necesario.
	 *  
	 */
	public void setContextoEJIEParent(Q70ContextoJerarquicoEJIE contexto) {

		// The context is forwarded only to a delegate that is already present.
		// setManejadorPersistencia does not pass the context on, so set the delegate first.
		this.contextoEJIEParent = contexto;

		// propagamos el contexto al manejador delegado
		if (getManejadorPersistencia() == null)
			return;
		else
			getManejadorPersistencia().setContextoEJIEParent(contexto);

		return;

	}

	/**
	 * Creamos una nueva instancia de la clase del contexto asociado.<p> Le
	 * pasaremos como parametros un DynaBean con la configuracion del objeto,
	 * un manejador de persistencia nulo y el tipo e identificador del
	 * contexto.Evidentemente el objeto a crear debe tener un constructor con
	 * esos 4 argumentos.</p>
	 * 
	 * 
	 */
	public DynaBean toDynaBean() {

		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"*** INICIO toDynaBean() *****************************");
		}

		if (this.contextoEJIEParent == null) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
						"*** FIN    toDynaBean():null *****************************");
			}
			return null;
		}

		// Any reflection failure is traced and ends in null. Exceptions thrown by the constructor
		// itself arrive wrapped in InvocationTargetException.
		try {

			// The parent's class needs a public constructor with exactly these parameter types.
			// Class.forName resolves the name through this class's loader.
			Class claseParametros[] = { DynaBean.class, Q70ManejadorPersistenciaContextoEJIE.class, String.class, String.class };

			// The new instance gets the configuration, no handler, and the literal strings
			// "TIPO_CONTEXTO" and "ID_CONTEXTO" instead of the parent's type and id.
			Q70ContextoJerarquicoEJIE contexto = (Q70ContextoJerarquicoEJIE) Class.forName(
					contextoEJIEParent.getClass().getName()).getConstructor(
					claseParametros).newInstance(
					dynaBeanConfiguracion,
					null,
					"TIPO_CONTEXTO",
					"ID_CONTEXTO");
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
						"*** FIN    toDynaBean() *****************************");
			}
			return contexto;

		} catch (SecurityException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (IllegalArgumentException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (NoSuchMethodException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (ClassNotFoundException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (InstantiationException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (IllegalAccessException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		} catch (InvocationTargetException ex) {
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
						"toDynaBean(): " + ex.getMessage());
			}

		}
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"*** FIN    toDynaBean():null *****************************");
		}
		return null;
	}

	/**
	 * Comprueba si el contexto cargado es el mismo con el que se creo el
	 * manejador de persistencia.
	 * 
	 * <p>
	 * En caso de no existir delegacion del contexto sera siempre true.
	 * </p>
	 */
	public boolean isMismoContexto() {

		// Without a delegate the handler does nothing: isMismoContexto, doGetContexto and
		// isMantenible return true, save and delete do nothing, and isCambiosPersistentes returns
		// false.
		if (getManejadorPersistencia() == null) {
			return true;
		} // end if

		// en otro caso, compruebo si ha cambiado
		return getManejadorPersistencia().isMismoContexto();

	}

	/**
	 * Tratamos la informacion de este tipo de contexto para cargarlo.
	 */
	public boolean doGetContexto() {

		if (getManejadorPersistencia() == null) {
			return true;
		} // end if

		return getManejadorPersistencia().doGetContexto();

	}

	/**
	 * Tratamos la informacion de este tipo de contexto para almacenarlo
	 */
	public void doSaveContexto() {

		if (getManejadorPersistencia() == null) {
			return;
		} // end if

		// guardando el contexto
		getManejadorPersistencia().doSaveContexto();

	}

	/**
	 * Borramos el contexto.
	 */
	public void doDeleteContexto() {

		if (getManejadorPersistencia() == null) {
			return;
		} // end if

		// borrando el contexto
		getManejadorPersistencia().doDeleteContexto();

	}

	/**
	 * true si se puede reutilizar - true por defecto
	 */
	public boolean isMantenible() {

		if (getManejadorPersistencia() == null) {
			return true;
		} // end if

		// en otro caso, lo decide el manejador delegado
		return getManejadorPersistencia().isMantenible();

	}

	/**
	 * true si se ha hecho algun cambio y se puede almacenar
	 */
	public boolean isCambiosPersistentes() {

		if (getManejadorPersistencia() == null) {
			return false;
		} // end if

		// en otro caso, compruebo si ha cambios
		return getManejadorPersistencia().isCambiosPersistentes();

	}

	/**
	 * @return el manejadorPersistencia
	 */
	protected Q70ManejadorPersistenciaContextoEJIE getManejadorPersistencia() {
		return manejadorPersistencia;
	}

	/**
	 * @param manejadorPersistencia
	 *            el manejadorPersistencia a asignar
	 */
	protected void setManejadorPersistencia(
			Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia) {
		this.manejadorPersistencia = manejadorPersistencia;
	}
}
