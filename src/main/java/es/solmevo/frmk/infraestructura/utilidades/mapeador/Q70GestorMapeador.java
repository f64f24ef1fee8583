/*
 * Runs the mapping service. A single instance, kept as an attribute of the startup configuration,
 * reads the mapper configuration, builds a map factory from the maps file that configuration
 * names, and serves mapObjects requests through that factory. Configuration goes through
 * Q70ConfiguradorMapeador, whose endConfiguration calls back through getSingleton() to set the
 * maps file and converter table, so those setters run before the factory is built. Until
 * afterCreate succeeds, mapObjects throws.
 */
package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.InputStream;
import java.util.HashMap;

public class Q70GestorMapeador implements Q70Arrancable{

	
	private HashMap 						hashConverters				= 	null;
	private String 							strFicheroXMLMapas			=	null;
	private String 							strFicheroXMLConfiguracion	=	null;
	
	private final static String 			COMPONENTE 					= 	"Q70GestorMapeador";
	
	private static Q70Traza clsTraza 			= 	Q70Traza.getSingleton();
	
	/**
	 * Stays null until a configuration succeeds; mapObjects tests it to report an unconfigured
	 * manager.
	 */
	private Q70FactoriaMapas				factoriaMapas				=	null;
	
	/**
	 * Construye un Q70GestorMapeador 
	 *
	 */
	private Q70GestorMapeador() {
		super();
	}

    public static Q70GestorMapeador getSingleton(){
       // The instance lives in the startup configuration under COMPONENTE, so every caller gets
       // the same one; the first call creates and stores it.
       Q70GestorMapeador clsGestorMapeador = (Q70GestorMapeador) Q70GestorArranqueConfiguracion.getAttribute(COMPONENTE);                
        if (clsGestorMapeador == null ) {
            clsGestorMapeador = new Q70GestorMapeador();
            Q70GestorArranqueConfiguracion.setAttribute(COMPONENTE,clsGestorMapeador);
        }
        return clsGestorMapeador;
    }
	
	public void afterCreate(String strFicheroXMLConfiguracion) {
		
		this.strFicheroXMLConfiguracion = strFicheroXMLConfiguracion;
		InputStream is = Q70GestorArranqueConfiguracion
				.getApplicationConfigAsStream(this.strFicheroXMLConfiguracion);

		// The configurator writes its results back through getSingleton(), which fills
		// strFicheroXMLMapas before the factory below reads it.
		Q70ConfiguradorMapeador configuradorMapeador = new Q70ConfiguradorMapeador(is);
		try {
			configuradorMapeador.generateConfiguration();
			// Assigned only after both steps succeed, so on failure any factory built earlier
			// stays in use.
			factoriaMapas = new Q70FactoriaMapas(this.strFicheroXMLMapas);
		} catch (Q70UtilidadesExcepcion catExcepcion) {
			// Failures are traced only when tracing is active, then handed to the exception
			// manager instead of being thrown to the caller.
			if (clsTraza.isTraceActive()) {
				clsTraza.trace(
						COMPONENTE,
						Q70TraceLevel.ERROR,
						"No se ha podido configurar el Gestor Mapeador");
			}	
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(catExcepcion);
		}
		
	}

	public void beforeDestroy() {
		// Nothing is held that needs releasing.
		return;
		
	}

	public void reConfigure() {
		// Re-runs the whole configuration from the file name kept by the last afterCreate.
		afterCreate(this.strFicheroXMLConfiguracion);
		
	}

	/**
	 * M&eacute;todo que se llama al parsear el XML de configuraci&oacute;n
	 * @param hashConverters 
	 */
	public void setHashConverters(HashMap hashConverters) {
		this.hashConverters = hashConverters;
	}

	/**
	 * M&eacute;todo que se llama al parsear el XML de configuraci&oacute;n
	 * @param strXMLMapFile 
	 */
	public void setStrXMLMapFile(String strXMLMapFile) {
		this.strFicheroXMLMapas = strXMLMapFile;
	}

   /**
	 * M&eacute;todo que mapea los objetos
	 * @param strNombreMapa 
	 * @param objFuenteDatos 
	 * @param objDestinoDatos 
	 * @throws Q70UtilidadesExcepcion 
	 */
    public void mapObjects(String strNombreMapa, Object objFuenteDatos, Object objDestinoDatos) throws Q70UtilidadesExcepcion
   {
   		if (strNombreMapa == null || objFuenteDatos==null || objDestinoDatos==null){
   	   		throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
						  "Q70GestorMapeador",
						  "mapObjects",
						  "Los argumentos del mapeo no pueden ser null");
   		}	
   		// Covers a first configuration that failed or never ran.
   		if (factoriaMapas == null){
   	   		throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
						  "Q70GestorMapeador",
						  "mapObjects",
						  "El Gestor Mapeador no está configurado");
   		}
    	// The factory returns a cached or new map for the name, and that map copies data from the
    	// source object into the destination.
    	factoriaMapas.returnMap(strNombreMapa).makeMap(objFuenteDatos,objDestinoDatos);
   }
 }
