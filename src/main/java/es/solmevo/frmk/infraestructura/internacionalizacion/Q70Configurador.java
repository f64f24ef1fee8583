/*
 * Builds the i18n scope table from a configuration file: a generic configurator parses the file
 * and calls back into these begin and end methods. Each structure under /lista becomes a map of
 * its properties keyed by the structure id, and when parsing ends the whole table is handed to the
 * Q70GestorMensajesi18n singleton. The callbacks depend on the parse order of list, then
 * structure, then property, because each step fills state opened by the one before.
 */
package es.solmevo.frmk.infraestructura.internacionalizacion;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;

import java.io.InputStream;
import java.util.HashMap;

public class Q70Configurador implements Q70Configurable {
	
	/**
	 * Maps each scope id to that scope's property map, and is replaced each time a /lista element
	 * begins.
	 */
	private HashMap scopes;
	private HashMap aScope;
	private String nombreScope = null;
	private String fichero;

	public Q70Configurador(String fichero){
		this.fichero = fichero;		
	}
	
	public void lanzarConfigurador(){
		InputStream entrada = Q70GestorArranqueConfiguracion.getApplicationConfigAsStream(fichero);
		es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador configurador = 
			new es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador(
					this,
					entrada);

		// Parse errors are printed and not rethrown to the caller.
		try{
			configurador.generateConfiguration();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void beginConfiguration(){
	}
	
	public void endConfiguration(){
		Q70GestorMensajesi18n.getSingleton().setScope(scopes);
	}

	public void beginList(String nombre, String ruta, String profile){
		if (ruta.equals("/lista")){
			scopes = new HashMap();
		}
	}
	
	public void endList(String nombre, String ruta, String profile){
		
	}
	
	public void beginStructure(String id, String ruta, String profile){
		if (ruta.equals("/lista/estructura")){
			aScope = new HashMap();
			// Kept so that a path property inside this structure can append the structure id.
			nombreScope = id;
		}
	}
	
	public void endStructure(String id, String ruta, String profile){
		if (ruta.equals("/lista/estructura")){
			scopes.put(id,aScope);
			nombreScope = null;
		}
	}

	public void beginProperty(String id, String valor, String ruta, String profile){
		if (ruta.equals("/lista/estructura/propiedad")){
			validate(id);
			// En scope si ponemos path/ entendemos que se requiere crear el fichero en 
			// dicho path
			if ((id.equals(Q70Constantes.PATH)) && (valor.endsWith("/"))){
				// For example, path "mensajes/" in structure "comun" becomes "mensajes/comun".
				valor = valor.concat(nombreScope);
			}
			aScope.put(id,valor);
		}
	}

	public void endProperty(String id, String valor, String ruta){
	}

	
	private void validate(String id){
		// Si no es una de las propiedades reconocidas
		if (!(id.equals(Q70Constantes.CACHE)||
						id.equals(Q70Constantes.PATH)) &&
				Q70LogInterno.isEnabled()){
			Q70LogInterno.log(Q70Constantes.ERROR_CONFIGURANDO + id);
		}
	}
}
