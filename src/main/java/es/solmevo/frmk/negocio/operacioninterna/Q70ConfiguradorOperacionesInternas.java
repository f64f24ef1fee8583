/*
 * Loads internal-operation definitions from a configuration stream and hands them to the factory
 * singleton. lanzarConfigurador passes the stream to Q70Configurador, which calls back the begin
 * and end methods in document order. A "/lista" element opens a fresh map. Each
 * "/lista/estructura" builds one Q70OperacionInternaConfigBean, which its "propiedad" children
 * fill in. The end of the list gives the map to Q70FactoriaOperacionesInternas.
 */
package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.HashMap;

public class Q70ConfiguradorOperacionesInternas implements Q70Configurable {

	private String					fichero;
	/**
	 * Maps each operation id to its config bean. It is recreated at each "/lista" start and
	 * reaches the factory only in endList.
	 */
	private HashMap					mappingOperaciones;
	/**
	 * Holds the bean for the structure being parsed, shared by beginStructure, beginProperty and
	 * endStructure, so properties land on the most recently opened structure.
	 */
	private Q70OperacionInternaConfigBean bean; 
	
	public Q70ConfiguradorOperacionesInternas(String fichero) {
		
		super();
		
		this.fichero = fichero;
	}

	
	//Implementación interfaz Configurable
	
	public void lanzarConfigurador () {

		InputStream lectorXML = null;

		//Obtenemos el fichero XML del classpath
		lectorXML = Q70GestorArranqueConfiguracion.getApplicationConfigAsStream(fichero);
		
		Q70Configurador configurador = new Q70Configurador(this,lectorXML);
		try {
			configurador.generateConfiguration();
		} catch (Exception e) {
			// Any parsing exception is printed and swallowed, so the caller is not told that
			// configuration failed.
			e.printStackTrace();
		}
		
	}
	
	
	public void beginConfiguration () {
		
	}
	
	public void endConfiguration() {
		
	}
	
	public void beginList (String id, String path, String att) {
	
		
		if (path.equals("/lista")) {
			//Inicializamos el mapping de operaciones
			mappingOperaciones = new HashMap();
		}
	}
	
	public void endList (String id, String path, String att) {
		if (path.equals("/lista")) {
			Q70FactoriaOperacionesInternas.getSingleton().setMappingOperacionesInternas(mappingOperaciones);
			
		}		
	}
	
	public void beginStructure (String lname, String path, String att) {
			
		if (path.equals("/lista/estructura")) {
			//Tratar un elemento estructura
			bean = new Q70OperacionInternaConfigBean();
			bean.setOiId(lname);
		}		
	}
	
	public void endStructure (String lname, String path, String att) {
		
		if (path.equals("/lista/estructura")) {
			// The bean is keyed by the structure name, and a repeated name replaces the earlier
			// bean.
			mappingOperaciones.put(lname, bean);
		}		
	}

	public void beginProperty (String pname, String pvalue, String path, String att) {
		
		// Each name is matched against the Q70ConstantesOI keys. An unknown name is ignored, and a
		// repeated name overwrites the earlier value.
		if (path.equals("/lista/estructura/propiedad")) {
			
			//Tratar un elemento propiedad
			
			if (pname.equals(Q70ConstantesOI.OI_CLASE)) {
				bean.setOiClase(pvalue);  
			
			} else if (pname.equals(Q70ConstantesOI.FI_NOMBRE)) {
				bean.setFiNombre(pvalue);
				
			} else if (pname.equals(Q70ConstantesOI.FI_METODO)) {
					bean.setFiMetodo(pvalue);
			} else if (pname.equals(Q70ConstantesOI.FI_MAP_INV)) {
				bean.setFiMapaInvocacion(pvalue);
				
			} else if (pname.equals(Q70ConstantesOI.FI_MAP_RET)) {
				bean.setFiMapaRetorno(pvalue);
				
			} else if (pname.equals(Q70ConstantesOI.OI_ERROR_KEY)) {
				bean.setOiErrorKey(pvalue);
				
			} else if (pname.equals(Q70ConstantesOI.FI_INITIAL_CONTEXT_FACTORY)) {
				bean.setFiInitialContextFactory(pvalue);
				
			} else if (pname.equals(Q70ConstantesOI.FI_PROVIDER_URL)) {
				bean.setFiProviderURL(pvalue);
				
			}
		}		
	}

	public void endProperty (String pname, String path, String att) {

		
	}

}
