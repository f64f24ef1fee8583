/*
 * Answers whether a user may access a field, using a fixed in-memory table of user ids to booleans
 * that is filled on first use. One id gets field-specific rules from pruebaUsu1, other ids return
 * their table value, and any lookup failure returns false.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import java.util.HashMap;
import java.util.Map;

public class Q70MySecurityHelper {

    private static Map listaSeguridadUsuarios = new HashMap(11);

    /**
     * Volatile so that the unsynchronized check in getUsuarioSeguridad sees true only after
     * initialize, which rechecks under the lock, has filled the map.
     */
    private static volatile boolean estaInicializado = false;

    private static synchronized void initialize() {
        if (estaInicializado)
            return;
        listaSeguridadUsuarios.put(null, new Boolean(true));
        listaSeguridadUsuarios.put("usu1", new Boolean(true));
        listaSeguridadUsuarios.put("usu2", new Boolean(false));
        listaSeguridadUsuarios.put("usu3", new Boolean(false));
        listaSeguridadUsuarios.put("usu4", new Boolean(false));
        listaSeguridadUsuarios.put("usu5", new Boolean(false));
        listaSeguridadUsuarios.put("FRAMEWORK_USER", new Boolean(true));
        estaInicializado = true;
    }

    public Q70MySecurityHelper() {
    }

    public static boolean getUsuarioSeguridad(String idUsuario, String tipoAcceso, String idCampo) {

        if (!estaInicializado)
            initialize();

        // A null id or an id missing from the map throws inside this try, on equals or on unboxing
        // the absent value, and yields false; the null entry is never reached through this method.
        try {
            if (idUsuario.equals("usu1"))
                return pruebaUsu1(tipoAcceso, idCampo);
            else
                return ((Boolean) listaSeguridadUsuarios.get(idUsuario)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean pruebaUsu1(String tipoAcceso, String idCampo) {
        // Only two access-type and field pairs are denied; any other combination, including
        // unknown access types, returns true.
        if (tipoAcceso.equals("CONSULTABLE") && idCampo.equals("id_NoConsultable"))
            return false;
        else if (tipoAcceso.equals("MODIFICABLE") && idCampo.equals("id_NoModificable"))
            return false;
        return true;
    }
}
