package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;

/**
 * Receives parse callbacks from Q70Configurador. Only the dataSource property is acted on, and
 * every other entity callback does nothing.
 */
public class Q70ConfiguradorApilamiento implements Q70Configurable {

  	// Atributo con el nombre del fichero de configuración
  	private String fichero = null;

  	// Patterns de Configuración
  	private static final String DATA_SOURCE = "dataSource";

  	public Q70ConfiguradorApilamiento(String fichero){

  		this.fichero = fichero;
  	
  	}

	public void lanzarConfigurador(){
			
		// Obtener el InputStream del fichero de configuracion
	  	InputStream is = Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
	  	// The stream is looked up by file name through the startup configuration manager.
	  	Q70Configurador configurador = new Q70Configurador(this, is);
	  	try {
	  		configurador.generateConfiguration();
	  	} catch (Exception ex1){
	  		// Configuration errors are printed and not rethrown, so startup goes on without a data
	  		// source being set.
	  		ex1.printStackTrace();
  		}
	}

	// Métodos de efectuar acción a empezar o acabar configuración.
	public void beginConfiguration(){};
	public void endConfiguration(){};

	// Métodos de iniciar o finalizar la entidad de configuración.
	public void beginList(String nombre, String valor, String ruta){};
	public void endList(String nombre, String valor, String ruta){};
	public void beginStructure(String nombre, String valor, String ruta){};
	public void endStructure(String nombre, String valor, String ruta){};

	// Método de configuración de entidad.
	public void beginProperty(String nombre, String valor, String ruta, String tipo){

		// The path must be exactly /propiedad, so a dataSource property nested at any other path
		// is ignored.
		if (ruta.equals("/propiedad") && nombre.equals(DATA_SOURCE)){

				// Asignar el data source al singleton
				Q70GestorDeApilamiento.getSingleton().setDataSource(valor);

		}
	}

	public void endProperty(String nombre, String valor, String ruta){};

}
