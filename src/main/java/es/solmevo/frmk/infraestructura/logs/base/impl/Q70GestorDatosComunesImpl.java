package es.solmevo.frmk.infraestructura.logs.base.impl;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

import java.util.Map;

import org.apache.log4j.helpers.LogLog;

/**
 * Gestor de Datos Comunes
 * 
 */

public class Q70GestorDatosComunesImpl implements Q70GestorDatosComunes{

	/**
	 * These keys are the names that column definitions in ATRIBUTOS_GENERICOS must use, because
	 * the layout reads global columns through getProperty.
	 */
	public static final String CODIGO_PAIS = "COD_PAIS";
	public static final String CANAL = "CANAL";
	public static final String CODIGO_ENTIDAD = "COD_ENTIDAD";
    public static final String ID_USUARIO = "ID_USUARIO";
    public static final String ID_SESION = "ID_SESION";
    public static final String CODIGO_OPERACION = "COD_OPERACION";
    public static final String NUMERO_OPERACION = "NUM_OPERACION";
    public static final String CODIGO_PAGINA = "COD_PAGINA";
    public static final String NUMERO_PAGINA = "NUM_PAGINA";
    public static final String APLICACION = "APLICACION";
	
	/**
	 * Inicializar las variables a partir de un bean de datos comunes
	 * @param datos bean de datos comunes con los datos a guardar
	 */
	public void setData(Q70DatosComunes datos){
		try
		{ 
			// Clearing first stops fields that are null in the new bean from keeping this thread's
			// previous values.
			clearData();
			// Null fields are not stored, so getData and getProperty return null for them.
			if (datos.getCodigoPais() != null){
				Q70DatosThreadLocal.put(CODIGO_PAIS, datos.getCodigoPais());
			}
			if (datos.getCanal() != null){
				Q70DatosThreadLocal.put(CANAL, datos.getCanal());
			}
			if (datos.getCodigoEntidad() != null){
				Q70DatosThreadLocal.put(CODIGO_ENTIDAD, datos.getCodigoEntidad());
			}
			if (datos.getIdUsuario() != null){
				Q70DatosThreadLocal.put(ID_USUARIO, datos.getIdUsuario());
			}
			if (datos.getIdSesion() != null){
				Q70DatosThreadLocal.put(ID_SESION, datos.getIdSesion());
			}
			if (datos.getCodigoOperacion() != null){
				Q70DatosThreadLocal.put(CODIGO_OPERACION, datos.getCodigoOperacion());
			}
			if (datos.getNumeroOperacion() != null){
				Q70DatosThreadLocal.put(NUMERO_OPERACION, datos.getNumeroOperacion());
			}
			if (datos.getCodigoPagina() != null){
				Q70DatosThreadLocal.put(CODIGO_PAGINA, datos.getCodigoPagina());
			}
			if (datos.getNumeroPagina() != null){
				Q70DatosThreadLocal.put(NUMERO_PAGINA, datos.getNumeroPagina());
			}
			if (datos.getAplicacion() != null){
				Q70DatosThreadLocal.put(APLICACION, datos.getAplicacion());
			}
		}catch (Exception e){
			LogLog.debug("Error al inicializar las variables comunes"+e.getMessage());
		}
	}
	/**
	 * Borrar las variables asociadas al gestor de datos comunes
	 */
	public void clearData(){
		try
		{ 
			Q70DatosThreadLocal.remove(CODIGO_PAIS);
			Q70DatosThreadLocal.remove(CANAL);
			Q70DatosThreadLocal.remove(CODIGO_ENTIDAD);
			Q70DatosThreadLocal.remove(ID_USUARIO);
			Q70DatosThreadLocal.remove(ID_SESION);
			Q70DatosThreadLocal.remove(CODIGO_OPERACION);
			Q70DatosThreadLocal.remove(NUMERO_OPERACION);
			Q70DatosThreadLocal.remove(CODIGO_PAGINA);
			Q70DatosThreadLocal.remove(NUMERO_PAGINA);
			Q70DatosThreadLocal.remove(APLICACION);
		}catch (NullPointerException e){
			LogLog.debug(e.getMessage());
		}
	}
	
	/**
	 * Obtener los datos comunes del hilo actual
	 * @return bean con los datos comunes extraidos del gestor
	 */
	public Q70DatosComunes getData(){
		// A new bean is built on every call, so changes to it do not reach the stored data.
		Q70DatosComunes data = new Q70DatosComunes();
		
		data.setCodigoPais((String)Q70DatosThreadLocal.get(CODIGO_PAIS));
		data.setCanal((String)Q70DatosThreadLocal.get(CANAL));
		data.setCodigoEntidad((String)Q70DatosThreadLocal.get(CODIGO_ENTIDAD));
		data.setIdUsuario((String)Q70DatosThreadLocal.get(ID_USUARIO));
		data.setIdSesion((String)Q70DatosThreadLocal.get(ID_SESION));
		data.setCodigoOperacion((String)Q70DatosThreadLocal.get(CODIGO_OPERACION));
		data.setNumeroOperacion((String)Q70DatosThreadLocal.get(NUMERO_OPERACION));
		data.setCodigoPagina((String)Q70DatosThreadLocal.get(CODIGO_PAGINA));
		data.setNumeroPagina((String)Q70DatosThreadLocal.get(NUMERO_PAGINA));
		data.setAplicacion((String)Q70DatosThreadLocal.get(APLICACION));
		
		return data;
	}
	
	/**
	 * Obtener una propiedad a partir de su clave
	 * @param clave clave de la propiedad que se desea obtener
	 * @return valor de la propiedad solicitada o null si no se encuentra
	 */
	public String getProperty(String clave){
		return (String)Q70DatosThreadLocal.get(clave);
	}
	
	public Map getDataMap(){
		try
		{ 
			return Q70DatosThreadLocal.getContext();
		}catch (NullPointerException e){
			// A NullPointerException from the context is reported as null instead of being thrown.
			return null;
		}
	}

}
