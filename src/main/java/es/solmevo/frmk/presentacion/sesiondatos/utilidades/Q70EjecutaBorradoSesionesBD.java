/*
 * Command-line entry point that copies nine positional arguments into a Q70BorradoSesionesPorHora
 * and runs one deletion pass. The argument order is driver class, JDBC URL, select, delete, data
 * column, key column, maximum age in milliseconds, login and password.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

public class Q70EjecutaBorradoSesionesBD {

    public static void main(String[] args) {
        try {

            // A launcher passes a non-null array, so the else branch only runs when main is called
            // directly with null.
            if (args != null) {
                System.out.println("***** Inicio borrarSesiones con argumentos *****");
                System.out.println("***** Inicio borrarSesiones con argumentos *****");
                new Q70EjecutaBorradoSesionesBD().borraConArgumentos(args);
            } else {
                System.out.println("***** Fin borrarSesiones con argumentos *****");
                System.out.println("***** Fin borrarSesiones con argumentos *****");
            }
        } catch (Throwable e) {
            // Anything thrown below is printed here, including a NumberFormatException from a
            // non-numeric age or the missing-parameter RuntimeException.
            System.out.println("***** ERROR GRAVE *****");
            System.out.println("***** ERROR GRAVE *****");
            e.printStackTrace();
        }
    }

    private void borraConArgumentos(String[] args) {

        /*
         * dbDriver dbServer selectSentence deleteSentence datosSQL (una columna) claveSQL (otra columna) deleteDate (en milisegundos) dbLogin dbPassword
         */

        if (args.length != 9) {
            System.out.println(">>>>> ERROR: Numero de argumentos incorrecto.");
            return;
        } else {
            // Arguments are echoed from last to first, with index 8, the password, masked.
            for (int i = args.length - 1; i >= 0; i--) {
                // La contraseña (último argumento) no se muestra
                System.out.println("Argumento..." + i + "..." + (i == 8 ? "********" : args[i]));
            }
        }
        System.out.println("*** INICIO borraConArgumentos");
        /** Inicializa la clase que realiza todo el trabajo */
        Q70BorradoSesionesPorHora obj = new Q70BorradoSesionesPorHora();

        obj.setDbDriver(args[0]);
        obj.setDbServer(args[1]);
        obj.setSelectSentence(args[2]);
        obj.setDeleteSentence(args[3]);
        obj.setDatosSQL(args[4]);
        obj.setClaveSQL(args[5]);
        // For example, "3600000" makes rows whose stored time is at least one hour old eligible
        // for deletion.
        obj.setDeleteDate(Long.valueOf(args[6]).longValue());
        obj.setDbLogin(args[7]);
        obj.setDbPassword(args[8]);

        obj.borrarSesiones();

        System.out.println("*** FIN borraConArgumentos");
    }
}
