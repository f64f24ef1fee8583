/*
 * Shared constants for the i18n component: the component id given to its exceptions, the two
 * property names the configurator accepts, prefixes for log and error texts, and the framework
 * properties file and table names.
 */
package es.solmevo.frmk.infraestructura.internacionalizacion;

public class Q70Constantes {
	
//	 Cache
	protected static final String ID_COMPONENTE="I18N";
	protected static final String CACHE = "cache";
	protected static final String PATH = "path";
//	 Traza
	protected static final String ERROR_AMBITO="El ambito seleccionado no es controlado por el componente i18n ";
	protected static final String ERROR_TABLA="La tabla no existe en el catalogo o sus datos del ambito de internacionalización no están bien definidos ";
	protected static final String ERROR_RECUPERANDO="Error recuperando mensaje para ambito ";
	protected static final String ERROR_CONFIGURANDO="Error en configuración. Propiedad desconocida ";
	public static final String FICHERO_PROPIEDADES="framework";
	protected static final String TABLA_PROPIEDADES="framework";
	
}
