/*
 * Reads the cache settings file through the configuration parser and copies four recognised
 * properties into the shared cache manager. The parser drives the callbacks. beginConfiguration
 * must run first, because it fetches the cache manager that beginProperty writes to. Every other
 * callback does nothing.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;

public class Q70ConfiguradorCache implements Q70Configurable {
    
    Q70GestorCache gc;
    String fichero;
    
    public Q70ConfiguradorCache(String f) {
        this.fichero = f;
    }
    
    
    /**
     * Opens the file through the startup configuration loader; any exception during parsing is
     * caught and dropped, so settings not yet applied keep their current values.
     */
    public void lanzarConfigurador() {
        
    	InputStream inp = Q70GestorArranqueConfiguracion.getResourceAsStream
		                                          (fichero);
        Q70Configurador conf = new Q70Configurador(this, inp);
        
        try {
            conf.generateConfiguration();
        } catch (Exception e) {}      
    }
		
	public void endConfiguration() {}
		
	public void endStructure(String an_nombre,String an_value,String an_atributtes) {}
		
	public void endList(String an_nombre,String an_value,String an_atributtes) {}
		
	public void endProperty(String an_nombre,String an_value,String an_atribute) {}
		
	
	public void beginConfiguration() {
		gc = Q70GestorCache.getSingleton();
	}
		
	public void beginStructure(String an_nombre, String an_value, String an_atributes){}
		
	
	public void beginList(String an_nombre, String an_value, String an_atributes){}
		
	/**
	 * Maps tVida to the total lifetime, tAcceso to the idle limit, tamano to the entry count and
	 * tIntervalo to the cleanup period, so tVida 30000 sets a 30000 ms lifetime. An empty value
	 * leaves the setting unchanged, and other names are ignored. A non-numeric value throws
	 * NumberFormatException.
	 */
	public void beginProperty(String an_nombre, String an_value, String an_mandatory, String fine){
	    if(an_nombre.equals("tVida")){
	        if(!an_value.equals("")){
	        	gc.setTvida(Long.parseLong(an_value));
	        }
	    }else{
	        if(an_nombre.equals("tAcceso")){
	            if(!an_value.equals("")){
		        	gc.setTaccess(Long.parseLong(an_value));
	            }
	        }else{
	            if(an_nombre.equals("tamano")){
		            if(!an_value.equals("")){
		        		gc.setTamano(Integer.parseInt(an_value));
		            }
	            }else{
	                if(an_nombre.equals("tIntervalo")){
	        		    if(!an_value.equals("")){
	        			    gc.setTinterv(Long.parseLong(an_value));
	        		    }
	                }
	            }
	        }
	    }
	        
	}	

}
