package es.solmevo.frmk.infraestructura.logs.base;

public class Q70LogInterno {
  private static final String LOG_PREFIX = "Q70Log Trace: ";
  /**
   * Static and shared by every caller. Callers test isEnabled first to avoid building strings that
   * would be discarded.
   */
  protected static boolean isLogEnabled = false;

  public static void setEnabled(boolean value){
    isLogEnabled = value;
  }

  public static boolean isEnabled(){
    return isLogEnabled;
  }


  public static void log(String message) {
    // Mostrar el mensaje por la consola de salida si está activo el log interno
    if (isLogEnabled){
      System.out.println(LOG_PREFIX + message);
    }

  }


}
