package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción propia generada por el <b>Gestor de Apilamiento</b>.
 */
public class Q70ApilamientoException extends Q70FrameworkException {

  /**
   * Identificador del componente <b>Gestor de Apilamiento</b>.
   */
  private static final String COMPONENTE = "GESTOR_APILAMIENTO";

  /**
   * Contructor de la clase.
   * @param clase Nombre de la clase.
   * @param metodo Nombre del método.
   * @param mensaje Mensaje de la excepción.
   * @param causa Causa original del error (en caso de que la haya).
   */
  public Q70ApilamientoException(String clase, String metodo, String mensaje, Throwable causa){
    // The component id is always GESTOR_APILAMIENTO. Callers supply only the class, method,
    // message and an optional cause.
    super(COMPONENTE, clase, metodo, mensaje, causa);
  }

  

}
