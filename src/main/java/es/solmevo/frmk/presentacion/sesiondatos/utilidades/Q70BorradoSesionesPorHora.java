/*
 * Deletes expired session contexts from a table reached with a JDBC driver class, URL, login and
 * password, printing progress to standard output and errors as stack traces. borrarSesiones checks
 * that every setter has been called, and initializeBD loads the driver, connects and prints the
 * driver version. tratamientoBD then walks the select result, compares each row's deserialized
 * Long last-operation time with now minus deleteDate, and deletes expired rows through
 * deleteSentence on the same connection. The connection in conn is closed at the end of each run.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Q70BorradoSesionesPorHora {

    private String selectSentence;

    private String deleteSentence;

    private String dbDriver;

    private String dbServer;

    private String dbLogin;

    private String dbPassword;

    private Connection conn;

    private String claveSQL;

    private String datosSQL;

    /**
     * Maximum age in milliseconds; -1 is the unset marker checked in borrarSesiones.
     */
    private long deleteDate;

    public Q70BorradoSesionesPorHora() {
        super();
        this.dbDriver = null;
        this.dbServer = null;
        this.dbLogin = null;
        this.dbPassword = null;
        this.selectSentence = null;
        this.deleteSentence = null;
        this.claveSQL = null;
        this.datosSQL = null;
        this.deleteDate = -1;
    }

    public void setClaveSQL(String claveSQL) {
        this.claveSQL = claveSQL;
    }

    public void setDatosSQL(String datosSQL) {
        this.datosSQL = datosSQL;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public void setDbLogin(String dbLogin) {
        this.dbLogin = dbLogin;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public void setDbServer(String dbServer) {
        this.dbServer = dbServer;
    }

    public void setDeleteDate(long deleteDate) {
        this.deleteDate = deleteDate;
    }

    public void setDeleteSentence(String deleteSentence) {
        this.deleteSentence = deleteSentence;
    }

    public void setSelectSentence(String selectSentence) {
        this.selectSentence = selectSentence;
    }

    public void borrarSesiones() {
        // Throws when any of the nine settings is still at its constructor default, before any
        // connection attempt.
        if ((dbDriver == null) || (dbServer == null) || (dbLogin == null) || (dbPassword == null) || (selectSentence == null) || (deleteSentence == null) || (claveSQL == null)
                || (datosSQL == null) || (deleteDate == -1)) {
            throw new RuntimeException("Clase incorrectamente inicializada, faltan parametros.");
        }
        initializeBD();
        tratamientoBD();
    }

    /**
     * Registra el driver y obtiene la conexión.
     */
    private void initializeBD() {
        try {
            // Any failure to load the driver or connect is printed and swallowed, and conn keeps
            // its earlier value; a null conn makes the select step fail into its Throwable
            // handler.
            conn = getConnection();
            DatabaseMetaData dm = conn.getMetaData();
            System.out.println("La version del driver JDBC es: " + dm.getDriverName() + ": " + dm.getDriverVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtiene la conexión.
     */
    private Connection getConnection() throws SQLException {
        try {
            // Loading the class by name lets the driver register itself with DriverManager; a
            // missing class is rethrown as SQLException carrying the message and the exception
            // class name.
            Class.forName(dbDriver);
        } catch (ClassNotFoundException cnfe) {
            throw new SQLException(cnfe.getMessage() + "..." + cnfe.getClass().getName());
        }

        return DriverManager.getConnection(dbServer, dbLogin, dbPassword);
    }

    /**
     * Pide el contenido de las tablas y lo trata.
     */
    private void tratamientoBD() {
        PreparedStatement psSQL = null;
        ResultSet rsSQL = null;

        try {
            // Rows are processed while the result set is open. Per-row problems are printed and
            // the row is skipped, while an SQLException or other throwable from a row ends the
            // loop here.
            psSQL = conn.prepareStatement(selectSentence);
            rsSQL = psSQL.executeQuery();

            while (rsSQL.next()) {
                borrarIdContexto(rsSQL);
            }

        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (Throwable excep) {
            excep.printStackTrace();
        } finally {
            // Closes result set, statement and connection in that order, each guarded separately
            // so a failing close does not skip the others.
            try {
                if (rsSQL != null) {
                    rsSQL.close();
                }
            } catch (SQLException sqle) {
            }
            try {
                if (psSQL != null) {
                    psSQL.close();
                }
            } catch (SQLException sqle) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException sqle) {
            }
        }
    }

    /**
     * Borra las sesiones.
     * 
     * @throws SQLException
     */
    private void borrarIdContexto(ResultSet rsSQL) throws SQLException {
        String idContexto;
        /** La fecha de última operación del contexto */
        Long ultimaFechaOp;

        // A NULL key or data column raises NullPointerException, which is printed and skips the
        // row; a stored object other than Long raises ClassCastException, which escapes to
        // tratamientoBD.
        try {
            /** Se saca el identificador del contexto */
            idContexto = rsSQL.getString(claveSQL).trim();
            /** Se saca el valor del objeto serializado que corresponde al contexto. */
            ultimaFechaOp = (Long) new ObjectInputStream(rsSQL.getBinaryStream(datosSQL)).readObject();
            System.out.println("Registro..." + idContexto + "..." + ultimaFechaOp + "..." + new Date(ultimaFechaOp.longValue()));
            // Equal values count as expired. For example, deleteDate 7200000 and now 20000000 give
            // a cutoff of 12800000, so a stored 12800000 is deleted and 12800001 is kept.
            if (ultimaFechaOp.longValue() <= System.currentTimeMillis() - deleteDate) {
                System.out.println("...Borrando..." + idContexto + "..." + ultimaFechaOp + "..." + new Date(ultimaFechaOp.longValue()));
                borrarIdContexto(idContexto);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

    }

    /**
     * Borra las sesiones.
     */
    private void borrarIdContexto(String idContexto) {
        int iFilasBorradas = 0;
        PreparedStatement psSQL = null;
        try {
            // One statement per expired context, bound with the trimmed id as its only parameter
            // and closed in finally; the printed count may be zero.
            psSQL = conn.prepareStatement(deleteSentence);
            psSQL.setString(1, idContexto);
            iFilasBorradas = psSQL.executeUpdate();
            System.out.println("...Filas borradas del contexto '" + idContexto + "': " + iFilasBorradas);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (Throwable excep) {
            excep.printStackTrace();
        } finally {
            try {
                if (psSQL != null) {
                    psSQL.close();
                }
            } catch (SQLException sqle) {
            }
        }
    }

}
