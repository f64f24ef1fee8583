/*
 * Reads the exception configuration file and builds a map from structure names to error pages,
 * which it hands to the exception manager singleton. lanzarConfigurador opens the file and runs a
 * Q70Configurador, which calls back the begin and end methods here. The "/lista" start creates the
 * map. Each errorPage property stores its value, each structure end files that value under the
 * structure name, and the "/lista" end publishes the map.
 */
package es.solmevo.frmk.control.excepciones;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.HashMap;

public class Q70ConfiguradorExcepciones implements Q70Configurable {
  private String fichero = null;
  private HashMap paginasError = null;
  /**
   * Holds the last errorPage value read and is never reset between structures, so a structure
   * without that property gets the previous structure's page, or null if none came before.
   */
  private String paginaError = null;

  private static final String ERROR_PAGE = "errorPage";
  
  public Q70ConfiguradorExcepciones(String f) {
    fichero=f;
  }

  public void lanzarConfigurador() {
    InputStream is=Q70GestorArranqueConfiguracion.getApplicationConfigAsStream(fichero);
    if(is==null)
      throw new IllegalStateException("No se encuentra el fichero de configuración de excepciones "+fichero);
    Q70Configurador c=new Q70Configurador(this,is);
    try {
      c.generateConfiguration();
    }
    catch(Exception e) {
      e.printStackTrace();
      throw new IllegalStateException("Error en el fichero de configuración de excepciones "+fichero, e);
    }
  }

  public void beginConfiguration() {
  }

  public void endConfiguration() {
  }

  public void beginList(String nombre,String ruta,String valor) {
    if(ruta.equals("/lista"))
      paginasError=new HashMap();
  }

  public void endList(String nombre,String ruta,String valor) {
    if(ruta.equals("/lista"))
      Q70GestorDeExcepciones.getSingleton().setErrorPages(paginasError);
  }

  public void beginStructure(String nombre,String ruta,String valor) {
  }

  public void endStructure(String nombre,String ruta,String valor) {
      
    if(ruta.equals("/lista/estructura"))  
       paginasError.put(nombre,paginaError);
  }

  public void beginProperty(String nombre,String valor,String ruta,String atributos) {
     if(ruta.equals("/lista/estructura/propiedad") && nombre.equals(ERROR_PAGE)){
        this.paginaError=valor;
     }
  }

  public void endProperty(String nombre,String ruta,String valor) {
  }

}
