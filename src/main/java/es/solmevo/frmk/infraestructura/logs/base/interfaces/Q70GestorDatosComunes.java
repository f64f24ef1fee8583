/*
 * Contract for holding common data: set, clear or read it, look up one property by name, or get it
 * as a map.
 */
package es.solmevo.frmk.infraestructura.logs.base.interfaces;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;

import java.util.Map;

public interface Q70GestorDatosComunes {

	public abstract void setData(Q70DatosComunes pDatosComunesHTTP);

	public abstract void clearData();

	public abstract Q70DatosComunes getData();

	public abstract String getProperty(String name);

	public abstract Map getDataMap();

}
