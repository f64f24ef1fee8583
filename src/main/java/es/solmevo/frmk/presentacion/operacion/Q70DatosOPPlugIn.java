package es.solmevo.frmk.presentacion.operacion;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * <Pre>
 * PLugIn de operacion, el cual recoge todos los datos referentes
 * a la operacion y los almacena en el objeto <code>Q70DatosOPConfig</code>
 * </Pre>
 *
 */
public class Q70DatosOPPlugIn implements PlugIn {

		private static final String COMPONENTE = "OPERACION_PRESENTACION";
		
		/** Clave con la cual se almacenan los datos de la operacion */
		public static final String DATOSOP_KEY = "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos";
		
		/**
		 * Struts fills these from the plug-in properties before init runs; any property left out
		 * of the configuration stays null.
		 */
		private String funcionAutorizacion = null;	
		private String nombreLargo = null;			
		private String numero = null;		

		/**
		 * Inicializar datos de la OP
		 */
		public void init(ActionServlet servlet, ModuleConfig module_config) throws ServletException {
			try {
				// A new config object is built for each module, so each module prefix gets its own
				// copy.
				Q70DatosOPConfig datos_op_config = new Q70DatosOPConfig();
				String prefijo_modulo = module_config.getPrefix();
				// The default module has an empty prefix. For example, prefix "/admin" gives the
				// key DATOSOP_KEY + "/admin", while the default module gives DATOSOP_KEY +
				// "_DEFAULT".
				if (0 == prefijo_modulo.length()) {
					prefijo_modulo = "_DEFAULT";
				}
				datos_op_config.setFuncionAutorizacion(funcionAutorizacion);
				datos_op_config.setNombreLargo(nombreLargo);
				datos_op_config.setNumero(numero);				
				// Readers must add the same prefix, or "_DEFAULT", to find this attribute. A
				// second init for the same module replaces the earlier one.
				servlet.getServletContext().setAttribute(DATOSOP_KEY + prefijo_modulo, datos_op_config);				
			} catch (Exception e) {
				// Any failure, including a null prefix, is wrapped so that init always reports it
				// as a ServletException.
				throw new ServletException("Error en el m\u00e9todo init() de la clase Q70DatosOPPlugIn.", e);
			}
		}


		/**
		 * Destructor del PlugIn
		 */
		public void destroy() {
			
		}
		
		/**
		 * Obtener el <code>funcionAutorizacion</code>
		 * @return El <code>funcionAutorizacion</code>
		 */
		public String getFuncionAutorizacion() {
			return funcionAutorizacion;
		}

		/**
		 * Fijar el <code>funcionAutorizacion</code>
		 * @param funcionAutorizacion El <code>funcionAutorizacion</code> a fijar
		 */
		public void setFuncionAutorizacion(String funcionAutorizacion) {
			// Setting a value after init does not change the config already stored in the servlet
			// context.
			this.funcionAutorizacion = funcionAutorizacion;
		}

		/**
		 * Obtener el <code>nombreLargo</code>
		 * @return El <code>nombreLargo</code>
		 */
		public String getNombreLargo() {
			return nombreLargo;
		}

		/**
		 * Obtener el <code>numero</code>
		 * @return El <code>numero</code>
		 */
		public String getNumero() {
			return numero;
		}

		/**
		 * Fijar el <code>nombreLargo</code>
		 * @param nombreLargo El <code>nombreLargo</code> a fijar
		 */
		public void setNombreLargo(String nombreLargo) {
			this.nombreLargo = nombreLargo;
		}

		/**
		 * Fijar el <code>numero</code>
		 * @param numero El <code>numero</code> a fijar
		 */
		public void setNumero(String numero) {
			this.numero = numero;
		}
}
