package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;

/**
 * Información de una invocación a negocio: los parámetros de la llamada y sus
 * tipos. Ambos son null hasta que se fijan.
 */
public class Q70InformacionInvocacion implements Serializable {

	/**
	 * Parámetros de la invocación
	 */
	private Object[] parametros = null;

	/**
	 * Tipos de los parámetros de la invocación
	 */
	private Class[] tipoParametros = null;

	/** Constructor por defecto */
	public Q70InformacionInvocacion() {
		super();
	}

	public Object[] getParametros() {
		return parametros;
	}

	public void setParametros(Object[] parametros) {
		this.parametros = parametros;
	}

	public Class[] getTipoParametros() {
		return tipoParametros;
	}

	public void setTipoParametros(Class[] tipoParametros) {
		this.tipoParametros = tipoParametros;
	}
}
