package es.solmevo.frmk.presentacion.operacion;

/**
 * <Pre>
 * Estructura para mantener en el PlugIn los datos
 * de una OPhelper.
 * </Pre>
 *
 */
public class Q70DatosOPConfig {
	
		/** Funci&oacute;n de autorizaci&oacute;n asociada a la operaci&oacute;n */
		private String funcionAutorizacion = null;
	
		/** Nombre l&oacute;gico de la operaci&oacute;n */
		private String nombreLargo = null;

		/** N&uacute;mero de operaci&oacute;n */
		private String numero = null;

		/**
		 * Obtener el <code>funcionAutorizacion</code>
		 * @return El <code>funcionAutorizacion</code>
		 */
		public String getFuncionAutorizacion() {
			// All three fields start as null and stay null until a setter is called, so callers
			// must expect null from every getter.
			return funcionAutorizacion;
		}

		/**
		 * Fijar el <code>funcionAutorizacion</code>
		 * @param funcionAutorizacion El <code>funcionAutorizacion</code> a fijar
		 */
		public void setFuncionAutorizacion(String funcionAutorizacion) {
			// Plain assignment with no check, so null or an empty value is stored as given.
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
			// The number is kept as a String, so leading zeros or non-digit characters are kept
			// exactly as set.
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
