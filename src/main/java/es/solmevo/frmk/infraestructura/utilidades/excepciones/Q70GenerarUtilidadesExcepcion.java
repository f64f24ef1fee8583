/*
 * Builds Q70UtilidadesExcepcion through two overloads that differ only in whether they take a
 * cause. Both return the exception rather than throwing it, so callers write throw
 * createUtilityException(...), as readFile does.
 */
package es.solmevo.frmk.infraestructura.utilidades.excepciones;

/**
 * Clase que se encarga de coordinar la creación de
 * excepciones de tipo  Q70UtilidadesExcepcion 
 */
public class Q70GenerarUtilidadesExcepcion {

    public static Q70UtilidadesExcepcion createUtilityException(String strUtility,
                                                            String strClass, String strMethod, String strError) {

        // No cause is given here, so null is passed, and getStrException on the result returns
        // null.
        return new Q70UtilidadesExcepcion(strUtility, strClass, strMethod, strError, null);
    }

    public static Q70UtilidadesExcepcion createUtilityException(String strUtility,
                                                            String strClass, String strMethod, String strError,
                                                            Exception excException) {

        return new Q70UtilidadesExcepcion(strUtility, strClass, strMethod, strError, excException);
    }

}
