/*
 * Property names recognised in the internal-operation configuration. The configurator compares
 * each property name with these to choose the config-bean setter, and being protected they are
 * visible only within this package and to subclasses.
 */
package es.solmevo.frmk.negocio.operacioninterna;

public class Q70ConstantesOI {
	
	/**
	 * Propiedades <b>Q70OperacionInterna</b>
	 */
	protected static final String OI_CLASE = "oiClase";
	protected static final String FI_NOMBRE = "fiNombre";
	protected static final String FI_METODO = "fiMetodo";
	protected static final String FI_MAP_INV = "fiMapaInvocacion";
	protected static final String FI_MAP_RET = "fiMapaRetorno";
	protected static final String OI_ERROR_KEY = "oiErrorKey";
	protected static final String FI_INITIAL_CONTEXT_FACTORY = "fiInitialContextFactory";
	protected static final String FI_PROVIDER_URL = "fiProviderURL";
}
