package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Esta clase configura el Gestor Mapeador a traves de un XML.
 *
 */
public class Q70ConfiguradorMapeador implements Q70Configurable{
	
	/**
	 * Created only when the ListaConvertersRegistro list begins. Without that list,
	 * endConfiguration hands null to the mapper manager.
	 */
	private HashMap hashConverters =null;

	// Atributos que almacenan todos los parametros de configuracion del mapeador
	private InputStream inputStreamXMLConfiguracion = null;
	private String strFicheroXMLConfiguracion = "";
	private String strFicheroXMLMapas = "";
	
	private String strTempConverter = "";
	private String strTempDestino = "";
	
	/**
	 * Construye y carga un Q70ConfiguradorMapeador cargando la configuración a traves del path del XML que la configura.
	 * @param strFicheroXMLConfiguracion String
	 */
	public Q70ConfiguradorMapeador(String strFicheroXMLConfiguracion) {
		super();
		this.strFicheroXMLConfiguracion = strFicheroXMLConfiguracion;
	}
	
	/**
	 * Construye y carga un Q70ConfiguradorMapeador cargando la configuración a traves del inputStream del XML que la configura.
	 * @param inputStreamXMLConfiguracion InputStream
	 */
	public Q70ConfiguradorMapeador(InputStream inputStreamXMLConfiguracion) {
		super();
		this.inputStreamXMLConfiguracion = inputStreamXMLConfiguracion;
	}	
	
	/** 
	 * Este m&eacute;todo crea la utilidad.
	 * @throws Q70UtilidadesExcepcion
	 */
	public void generateConfiguration() throws Q70UtilidadesExcepcion {
		try {
			// The stream constructor leaves the path at its initial literal, so the stream branch
			// is taken. With a null stream, nothing is parsed and nothing is thrown.
			if (strFicheroXMLConfiguracion!= "")
				new Q70Configurador(this,strFicheroXMLConfiguracion).generateConfiguration();
			else if (inputStreamXMLConfiguracion != null)
				new Q70Configurador(this,inputStreamXMLConfiguracion).generateConfiguration();
		} catch (Q70UtilidadesExcepcion catExcepcion) {
			throw catExcepcion;
		}
	}

	/**
	 * M&eacute;todo que se ejecuta al empezar la configuración
	 */
	public void beginConfiguration() {
		return;
	}

	/**
	 * M&eacute;todo que se ejecuta al terminar la configuraci&oacute;n
	 */
	public void endConfiguration() {
		// Q70GestorMapeador.afterCreate builds its Q70FactoriaMapas from this file name right
		// after generateConfiguration, so these values must be set by then. Without a ficheroMapas
		// property, the name keeps its initial value.
		Q70GestorMapeador.getSingleton().setStrXMLMapFile(strFicheroXMLMapas);
		Q70GestorMapeador.getSingleton().setHashConverters(hashConverters);
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se comienza una nueva lista del XML configurador
	 * @param strNombreLista 
	 * @param strPathLista 
	 * @param strContenido 
	 */
	public void beginList(String strNombreLista, String strPathLista, String strContenido) {
		// The path is matched ignoring case but the list name is not. A second such list replaces
		// the converters gathered before it.
		if (strPathLista.equalsIgnoreCase("/lista")) {
			if ("ListaConvertersRegistro".equals(strNombreLista)) {
				hashConverters = new HashMap();
			}
		}
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se finaliza una lista del XML configurador
	 * @param strNombreLista 
	 * @param strPathLista 
	 * @param strContenido 
	 */
	public void endList(String strNombreLista, String strPathLista, String strContenido) {
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se comienza una nueva estructura del XML configurador
	 * @param strNombreEstructura 
	 * @param strPathEstructura 
	 * @param strContenido 
	 */
	public void beginStructure(String strNombreEstructura, String strPathEstructura, String strContenido) {
		if (strPathEstructura.equalsIgnoreCase("/lista/estructura")) {
			if (strNombreEstructura.equalsIgnoreCase("Converter")) {
				// Reset so that a Converter structure missing one of its properties stores an
				// empty value instead of the previous structure's.
				strTempConverter = "";
				strTempDestino = "";
			}
		}
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se finaliza una estructura del XML configurador
	 * @param strNombreEstructura 
	 * @param strPathEstructura 
	 * @param strContenido 
	 */
	public void endStructure(String strNombreEstructura, String strPathEstructura, String strContenido) {
		if (strPathEstructura.equalsIgnoreCase("/lista/estructura")) {
			if (strNombreEstructura.equalsIgnoreCase("Converter")) {
				// The key is the converter class and the value is the destination class; a
				// repeated ClaseConverter keeps only the last destination. A Converter structure
				// met before any ListaConvertersRegistro list has begun finds the map null and
				// throws NullPointerException.
				hashConverters.put(strTempConverter, strTempDestino);
			}
		}
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se comienza una nueva propiedad del XML configurador
	 * @param strNombrePropiedad 
	 * @param strValorPropiedad 
	 * @param strPathPropiedad 
	 * @param strContenido 
	 */
	public void beginProperty(String strNombrePropiedad, String strValorPropiedad, String strPathPropiedad, String strContenido) {
		// Converter properties are read only inside a structure of a list. The map file name is
		// read only as a top-level property.
		if (strPathPropiedad.equalsIgnoreCase("/lista/estructura/propiedad")) {
			if (strNombrePropiedad.equalsIgnoreCase("ClaseConverter")) {
				strTempConverter = strValorPropiedad;
			}else if (strNombrePropiedad.equalsIgnoreCase("ClaseDestino")) {
				strTempDestino = strValorPropiedad;
			}
		}else if (strPathPropiedad.equalsIgnoreCase("/propiedad")) {
			if (strNombrePropiedad.equalsIgnoreCase("ficheroMapas")) {
				strFicheroXMLMapas = strValorPropiedad;
			}
		}
	}

	/**
	 * M&eacute;todo que se ejecuta cuando se finaliza una propiedad del XML configurador
	 * @param strNombrePropiedad 
	 * @param strPathPropiedad 
	 * @param strContenido 
	 */
	public void endProperty(String strNombrePropiedad, String strPathPropiedad, String strContenido) {
	}
}
