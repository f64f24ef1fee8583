package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

/**
 * Esta clase instancia el convertidor indicado. Si el nombre del convertidor contiene
 * par&eacute;ntesis, el nombre de la clase se compone con el prefijo del paquete de
 * converters m&aacute;s Q70 al principio y la palabra Converter al final; si no, se
 * carga la clase especificada.
 *
 */
public class Q70CargarConverter {
	private static final String 	LLAVE_FUNCION_1		=	"(";
	private static final String 	LLAVE_FUNCION_2		=	")";
	private static final 	String	SUBFIXCONVERTER		=	"Converter";
	private static final 	String	PREFIXCONVERTER		=	"es.solmevo.frmk.infraestructura.utilidades.mapeador.converters.Q70";


	private 				String	strConverter		=	null;
	private 				Object	objConverter		=	null; 
	

	/**
	 * Construye un Q70CargarConverter guardando el nombre del convertidor
	 */
	public Q70CargarConverter(String strConverter) {
		super();
		this.strConverter = strConverter;
		}
	
	/**
	 * Este método instancia la clase del convertidor.
	 * @return Object
	 * @throws Q70UtilidadesExcepcion 
	 */
	public Object getConverter() throws Q70UtilidadesExcepcion {
		try {
			// Both parentheses mark a short name: "Fecha(dd/MM/yyyy)" loads
			// es.solmevo.frmk.infraestructura.utilidades.mapeador.converters.Q70FechaConverter.
			// Any other text must be a fully qualified class name.
			if (strConverter.indexOf(LLAVE_FUNCION_1)!=-1 && strConverter.indexOf(LLAVE_FUNCION_2)!=-1 ) {
				// Uses the thread's context class loader and needs a public no-argument
				// constructor. Every call builds a new instance.
				objConverter =Thread.currentThread().getContextClassLoader().
							   loadClass(PREFIXCONVERTER +
							   		     strConverter.substring(0, strConverter.indexOf(LLAVE_FUNCION_1)) +
							   		     SUBFIXCONVERTER
							   	 ).newInstance();
				}
			else {
				objConverter =Thread.currentThread().getContextClassLoader().
	                		  loadClass(this.strConverter).newInstance();
				}
		}
		catch (Exception exception) {
			// Any failure, including a null name or a failing constructor, is reported as a
			// missing converter class.
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
															"Q70CargarConverter",
															"gerConverter",
															"La clase converter no existe",
															exception);
		}
		return objConverter;
	}
}
