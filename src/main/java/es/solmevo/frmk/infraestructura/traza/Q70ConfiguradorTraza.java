/*
 * Receives the configuration reader's callbacks and builds a Q70ConfiguracionLog for the /TRACER
 * section. Each structure under /TRACER starts a fresh configuration object, its properties go
 * into that object, and closing the structure fills in default attribute columns for the log named
 * by the structure. A separate property path switches the internal logger on. The other callbacks
 * only write progress to the internal log.
 */
package es.solmevo.frmk.infraestructura.traza;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConfiguracionLog;
import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;

public final class Q70ConfiguradorTraza implements Q70Configurable
{
    private static final String TRACER_ROOT = "/TRACER";
    /**
     * Paths are matched by their first LOGS_ROOT_LENGTH characters. A path shorter than "/TRACER"
     * makes substring throw StringIndexOutOfBoundsException.
     */
    private static final int LOGS_ROOT_LENGTH = TRACER_ROOT.length();
    
    private static final String LOG_INTERNO_ACTIVO = "/CONFIGURACION/LOG_INTERNO_ACTIVO";
  
    /* Estructura del log actual */
    private Q70ConfiguracionLog conf = null;
   
    /**
     * Returns the configuration from the last /TRACER structure that was begun, or null before
     * any.
     */
    protected Q70ConfiguracionLog getConfiguration() 
    {
       return conf;
    }
   
    protected Q70ConfiguradorTraza() 
    {
    }
   
    public void beginConfiguration() 
    {
          if(Q70LogInterno.isEnabled()) 
          {
              Q70LogInterno.log("INICIO CONFIGURACION");
          }
    }
   
    public void endConfiguration() 
    {
        if(Q70LogInterno.isEnabled()) 
        {
            Q70LogInterno.log("FIN CONFIGURACION");
        }
    }  
   
   
    public void beginList(String name, String level, String path)
    {
    
         if(Q70LogInterno.isEnabled()) 
         {
              Q70LogInterno.log("Inicio Lista: " + name + "\n" +
              "  Nivel = " + level + "\n" +
              "  Path = " + path + "\n");
         }
    
    }
  
    public void endList(String name, String level, String path)
    {
   
        if(Q70LogInterno.isEnabled())
        {
            Q70LogInterno.log("Fin Lista: " + name + "\n" +
                                 "  Nivel = " + level + "\n" +
                     "  Path = " + path + "\n");
        }
    
  }
   
    public void beginStructure(String name, String level, String path)
    {
        if(Q70LogInterno.isEnabled())
        {
              Q70LogInterno.log("Inicio Estrutura: " + name + "\n" +
              "  Nivel = " + level + "\n" +
              "  Path = " + path + "\n");
        }
        
         // This is a prefix test, so every structure whose path starts with /TRACER, nested ones
         // included, replaces conf and drops properties gathered so far.
         if(path.substring(0,Q70ConfiguradorTraza.LOGS_ROOT_LENGTH ).equals(Q70ConfiguradorTraza.TRACER_ROOT))
         {
    	        // Aqui se inicia la estructura TRACER: se reinician los valores.
    	        conf = new Q70ConfiguracionLog();
         }
    }
   
   
    public void endStructure(String name, String level, String path)
    {
   
        if(Q70LogInterno.isEnabled())
        {
               Q70LogInterno.log("Fin Estructura: " + name + "\n" +
              		           "      Nivel = " + level + "\n" +
                                     "      Path = " + path);
        }
    
        // When the structure ends, its name picks the default columns; the conf being closed must
        // have been created by beginStructure.
        if(path.substring(0,Q70ConfiguradorTraza.LOGS_ROOT_LENGTH ).equals(Q70ConfiguradorTraza.TRACER_ROOT))
        {
            if(Q70LogInterno.isEnabled())
            {
                Q70LogInterno.log("Obteniendo el log " + name );
            }
        
            //aqui rellenamos la info adiccional sobre el log 
            defaultConfiguration(name);
           
            if(Q70LogInterno.isEnabled())
            {
                Q70LogInterno.log("Parseando condicion: " + conf.getProperty("CONDICION") );
                Q70LogInterno.log("     Atributos genéricos: " + conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS) );
            }
        }
         
    }
    
    
    /**
     * Sets only attributes the configuration left unset, so explicit ATRIBUTOS_GENERICOS or
     * ATRIBUTOS_MENSAJE values are kept.
     */
    private void defaultConfiguration(String name)
    {
    	if(conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS) == null)
    	{
    		conf.setProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS,Q70ConstantesLogs.getDefaultGenericColumns(name));
    	}
    	
    	if(conf.getProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE) == null)
    	{
    		conf.setProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE,Q70ConstantesLogs.getDefaultMessageColumns(name));
    	}
    }
    
    
    
    public void beginProperty(String name, String value, String level, String path)
    {
     
        if(Q70LogInterno.isEnabled())
        {
              Q70LogInterno.log("Inicio Propiedad: " + name + "\n" +
              		"      Valor = " + value + "\n" +
              "      Nivel = " + level + "\n" +
              "      Path = " + path );
        }
        
        // The exact-path check comes first, so this property is never stored in conf even if its
        // value is given.
        if(path.equals(Q70ConfiguradorTraza.LOG_INTERNO_ACTIVO))
        {
            
            // Can only switch the internal log on, never off. The property is logged again here
            // because the first log call was skipped while logging was disabled.
            if(!Q70LogInterno.isEnabled() && value.toUpperCase().equals(Q70ConstantesLogs.SI))
            {
               Q70LogInterno.setEnabled(true);
               
               Q70LogInterno.log("Inner Logger enabled");
               
               //mostramos un mensaje al activarse.
               Q70LogInterno.log("Inicio Propiedad: " + name + "\n" +
                     "      Valor = " + value + "\n" +
                     "      Nivel = " + level + "\n" +
                     "      Path = " + path );
            }
            
        }else if(path.substring(0,Q70ConfiguradorTraza.LOGS_ROOT_LENGTH ).equals(Q70ConfiguradorTraza.TRACER_ROOT))
        {
            // Assumes an open /TRACER structure has already created conf; a property arriving
            // earlier would hit a null conf.
            conf.setProperty(name,value);
        }        
        
     }
      
    public void endProperty(String name, String level, String path)
    {
        
        if(Q70LogInterno.isEnabled())
        {
           Q70LogInterno.log("Fin Propiedad: " + name + "\n" +
                                 "      Nivel = " + level + "\n" +
                     "      Path = " + path);
        }
        
    }
 
}
