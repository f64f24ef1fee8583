package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.io.Serializable;

/**
 * En esta clase se declara la estructura asociada a cada diálogo.
 * Es meramente informativa, referente sobre el que trabaja el Gestor de Apilamiento.
 * Está formada por un path de retorno (dónde continuar la ejecución una vez que se complete el diálogo),
 * el hash único del diálogo y el contexto asociado al mismo.
 */
public class Q70EstructuraDialogo implements Serializable{
  
  /** Este atributo es el hash asignado al diálogo que se lanza */
  private String hash = null;
  
  /** Este atributo es el contexto asociado a la ejecución de ese diálogo (a esa bifurcación) */
  private Q70ContextoEJIE contexto = null;
  
  /** Este atributo es el el Path de Retorno final del diálogo y por el que se continuará la ejecución normal tras cerrar el mismo */
  private String retPath = null;
  
  /**
   * Constante con el identificador de componente
   */  
  private static final String COMPONENTE = "GESTOR_APILAMIENTO";
  
  // GETTERS -------------------------------------------------------------------------------
  
  public String getHash(){
    // Null until setHash is called; this class never generates a value itself.
    return hash;
  }
  
  
  /**
   * The class is Serializable, and contexto is a non-transient field. Serializing a dialog
   * therefore also serializes a non-null contexto, which must be serializable.
   */
  public Q70ContextoEJIE getContexto(){
    return contexto;
  }  
  
  /**
   * This is the path where execution continues once the dialog closes. It is null until set.
   */
  public String getRetPath(){
    return retPath;
  } 
  
  
  // SETTER -------------------------------------------------------------------------------
  
  public void setHash(String ahash){
    hash = ahash;
  }  
  
  public void setContexto(Q70ContextoEJIE acontexto){
    contexto = acontexto;
  } 
  
  public void setRetPath(String aretPath){
    retPath = aretPath;
  }   
  
  
  /**
   * retPath is concatenated as is, so a null prints as "null", while a null hash or contexto
   * prints as "NULL".
   */
  public String toString(){
    String resultado = "ESTRUCTURA DE DIALOGO:\nPath de retorno: " + retPath +
                       "\nHash: " + ((hash == null) ? "NULL" : hash) +
                       "\nContexto: " + ((contexto == null) ? "NULL" : contexto.toString());
    return resultado;                    
                       
  }
  
}
