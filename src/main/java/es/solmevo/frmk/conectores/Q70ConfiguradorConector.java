/*
 * Receives begin and end callbacks from Q70Configurador while it reads a connector configuration
 * file, and builds a map from initial-context names to environment Hashtables. The list named
 * listaContextosIniciales creates the map. Each structure at /lista/estructura opens a new
 * environment named after the structure. Nested structures collect one variable each from their
 * nombreVariable and valorVariable properties. The list must begin before any structure ends, or
 * contextos is still null when an environment is stored.
 */
package es.solmevo.frmk.conectores;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class Q70ConfiguradorConector implements Q70Configurable {



    private String nombreVariable;

    private String valorVariable;

    private HashMap contextos;

    private Hashtable envContexto;

    private String fichero;

    private String nombreContexto;


    public Q70ConfiguradorConector() {
    }

    public Q70ConfiguradorConector(String fichero){
        this.fichero=fichero;
    }
    
    /**
     * Reads the file through Q70GestorArranqueConfiguracion and parses it with this object as the
     * callback target. Any exception is only printed, so getContextos may then return null or a
     * partly filled map.
     */
    public void lanzarConfigurador() {
        

        InputStream fileConfConector=Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
        Q70Configurador configurador=new Q70Configurador(this,fileConfConector);
        try{configurador.generateConfiguration();}
        catch(Exception e){e.printStackTrace();}
    }

    public void endConfiguration() {        
    }


    /**
     * Inner structures add their variable to the current environment. Outer structures store the
     * finished environment under its name. Hashtable rejects null, so a variable that lacks a name
     * or a value makes put throw NullPointerException.
     */
    public void endStructure(String nombre, String ruta, String tipo) {

        if(ruta.equals("/lista/estructura")) {
            contextos.put(nombreContexto,envContexto);
        }
        
        if(ruta.equals("/lista/estructura/estructura")) {
            envContexto.put(nombreVariable, valorVariable);
        }

    }

    public void endList(String nombre, String ruta, String tipo) {
        
    }

    public void endProperty(String nombre, String ruta, String tipo) {
        
    }

    public void beginConfiguration() {
        
    }

    /**
     * A new environment is started at the outer path. Each VariableDeEntorno clears the previous
     * variable's name and value so none carry over.
     */
    public void beginStructure(String nombre, String ruta, String tipo) {
        
        if(ruta.equals("/lista/estructura")) {

            envContexto = new Hashtable(10);

            nombreContexto = nombre;
        }

        if (nombre.equals("VariableDeEntorno")) {
            valorVariable=null;
            nombreVariable=null;
        }
            
    }

    public void beginList(String nombre, String ruta, String tipo) {

        if (nombre.equals("listaContextosIniciales")) {
            contextos = new HashMap();
        }
    }

    /**
     * The values are kept here until endStructure for the variable stores them.
     */
    public void beginProperty(String nombre, String value, String ruta, String tipo) {
        
        if(nombre.equals("nombreVariable")) {
            nombreVariable=value;           
        } else if (nombre.equals("valorVariable")) {
            valorVariable=value;
        }
            
    }

    /**
     * Returns null if listaContextosIniciales never began.
     */
    public HashMap getContextos() {
        return contextos;
    }
    
}
