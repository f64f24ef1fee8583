package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.io.InputStream;

public class Q70ContextoUtilidades {

    /**
     * Compara los dos objetos.
     * 
     * @param object1 El primer objeto a comparar.
     * @param object2 El segundo objeto a comparar.
     * @return Devuelve true si los dos objetos son iguales o si son los dos null. Devuelve false si alguno de los objetos es nulo y el otro no.
     */
    public static boolean compare(Object object1, Object object2) {
        /* Si alguno de los dos es null y el otro no... */
        if ((object1 == null && object2 != null) || (object1 != null && object2 == null)) {
            // When exactly one side is null the result is unequal. Two nulls count as equal, and
            // equals is never called on null.
            return false;

            /* Si ninguno de los dos es nulo y no son iguales... */
        } else if ((object1 != null && object2 != null) && (!object1.equals(object2))) {
            return false;

            /*
             * En caso contrario los dos son null o son iguales.
             */
        } else {
            return true;
        }

    }

    /**
     * 
     * @param stringResource Lugar donde buscar el recurso.
     * @return Inputstream.
     */
    public static InputStream getInputStream(String stringResource) {
        /* Busca primero en los recursos globales. */
        return getInputStream(true, stringResource);

    }

    /**
     * When requested, global resources are searched first and the application configuration is the
     * fallback. Null is returned if neither has the resource.
     */
    public static InputStream getInputStream(boolean isBusquedaEnGlobalResource, String stringResource) {
        InputStream io = null;

        if (isBusquedaEnGlobalResource) {
            io = Q70GestorArranqueConfiguracion.getGlobalResourceAsStream(stringResource);
        }
        // Also reached directly when the global search is skipped.
        if (io == null) {
            io = Q70GestorArranqueConfiguracion.getApplicationConfigAsStream(stringResource);
        }

        return io;
    }

}
