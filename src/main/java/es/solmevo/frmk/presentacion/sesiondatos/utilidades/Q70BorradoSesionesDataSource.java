/*
 * Removes expired session contexts from a database table reached through a named data source.
 * borrarSesiones first checks that every setter has been called. initializeBD then opens the
 * connection kept in conn, and tratamientoBD runs the select and decides each row through
 * borrarIdContexto(ResultSet), deleting expired ones through borrarIdContexto(String) on that same
 * connection. Each row carries a key column and a binary column holding a serialized Long, the
 * context's last-operation time in milliseconds. Every failure is traced under the component name
 * rather than thrown, except the missing-parameter check.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.naming.NamingException;

public class Q70BorradoSesionesDataSource {

    private static Q70Traza traza = Q70Traza.getSingleton();

    /**
     * Component name passed with every trace call of this class.
     */
    private static final String ID_COMPONENTE = "BORRADOSESIONES";

    private String selectSentence;

    private String deleteSentence;

    /**
     * Opened by initializeBD and shared by the select and every delete; it is closed at the end of
     * tratamientoBD, so each borrarSesiones call opens a new one.
     */
    private Connection conn;

    /**
     * Name of the column read as the context id; its trimmed value is bound as the only parameter
     * of deleteSentence.
     */
    private String claveSQL;

    /**
     * Name of the column whose binary stream is deserialized into the Long last-operation time.
     */
    private String datosSQL;

    /**
     * Maximum age in milliseconds, not an absolute date; -1 marks it as unset, so -1 itself cannot
     * be configured.
     */
    private long deleteDate;

    private String dbDataSource;

    public Q70BorradoSesionesDataSource() {
        super();
        this.dbDataSource = null;
        this.selectSentence = null;
        this.deleteSentence = null;
        this.claveSQL = null;
        this.datosSQL = null;
        // -1 matches the unset check in borrarSesiones.
        this.deleteDate = -1;
    }

    public void setClaveSQL(String claveSQL) {
        this.claveSQL = claveSQL;
    }

    public void setDatosSQL(String datosSQL) {
        this.datosSQL = datosSQL;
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

    public void setDbDataSource(String dbDataSource) {
        this.dbDataSource = dbDataSource;
    }

    public void borrarSesiones() {
        // Fails fast when any setter was skipped, so the connection and query are only attempted
        // once all six values are present.
        if ((dbDataSource == null) || (selectSentence == null) || (deleteSentence == null) || (claveSQL == null) || (datosSQL == null) || (deleteDate == -1)) {
            throw new RuntimeException("Clase incorrectamente inicializada, faltan parametros.");
        }
        
        // Must run before tratamientoBD, which uses the conn it sets.
        initializeBD();
        tratamientoBD();
    }

    /**
     * Obtiene la conexión.
     */
    private void initializeBD() {
        try {
            // A failure is only traced and conn keeps its earlier value; if that is null, the
            // select step fails and its Throwable handler traces the error.
            conn = getConnection();
        } catch (Exception e) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en initializeBD():" + e.getClass() + "," + e.getMessage());
            }
        }
    }

    /**
     * Obtiene la conexión.
     */
    private Connection getConnection() throws SQLException {
        Connection dataSourceConnection = null;

        try {
            // A NamingException from the lookup is traced and null is returned, while an
            // SQLException propagates to initializeBD.
            dataSourceConnection = Q70ConectorJDBC.getSingleton().getConnection(dbDataSource);
        } catch (NamingException ne) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en getConnection():" + ne.getClass() + "," + ne.getMessage());
            }
        }
        return dataSourceConnection;
    }

    /**
     * Pide el contenido de las tablas y lo trata.
     */
    private void tratamientoBD() {
        PreparedStatement psSQL = null;
        ResultSet rsSQL = null;

        try {
            // The select result is walked row by row, and the deletes run on the same connection
            // while this result set is still open.
            psSQL = conn.prepareStatement(selectSentence);
            rsSQL = psSQL.executeQuery();

            while (rsSQL.next()) {
                // Per-row failures from null values, stream reading or class loading are traced
                // inside and the loop goes on; an SQLException or any other throwable from a row
                // leaves the loop and lands in the handlers below.
                borrarIdContexto(rsSQL);
            }

        } catch (SQLException sqle) {

            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en tratamientoBD():" + sqle.getClass() + "," + sqle.getMessage());
            }
        } catch (Throwable excep) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en tratamientoBD():" + excep.getClass() + "," + excep.getMessage());
            }
        } finally {
            // Result set, statement and connection are closed in that order, each in its own try
            // so one failing close does not skip the rest; close errors are ignored.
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

        // A SQL NULL key makes getString return null and trim throw NullPointerException, which is
        // traced below and skips the row. A stored object that is not a Long throws
        // ClassCastException, which is not caught here and ends the loop in tratamientoBD.
        try {
            /** Se saca el identificador del contexto */
            idContexto = rsSQL.getString(claveSQL).trim();
            /** Se saca el valor del objeto serializado que corresponde al contexto. */
            ultimaFechaOp = (Long) new ObjectInputStream(rsSQL.getBinaryStream(datosSQL)).readObject();
            /** Q70TrzMedio */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "Registro..." + idContexto + "..." + ultimaFechaOp + "..." + new Date(ultimaFechaOp.longValue()));
            }
            /** Se comprueba si el contexto ha caducado... */
            if (ultimaFechaOp.longValue() <= System.currentTimeMillis() - deleteDate) {
                /** Q70TrzMedio */
                if (traza.isTraceActive()) {
                    traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "...Borrando..." + idContexto + "..." + ultimaFechaOp + "..." + new Date(ultimaFechaOp.longValue()));
                }
                // Reached when the stored time is at or before now minus deleteDate. For example,
                // deleteDate 3600000 and now 10000000 give a cutoff of 6400000, so a stored
                // 6000000 is deleted and 7000000 is kept.
                borrarIdContexto(idContexto);
            }
        } catch (NullPointerException npe) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en borrarIdContexto():" + npe.getClass() + "," + npe.getMessage());
            }
        } catch (IOException ioe) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en borrarIdContexto():" + ioe.getClass() + "," + ioe.getMessage());
            }
        } catch (ClassNotFoundException cnfe) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en borrarIdContexto():" + cnfe.getClass() + "," + cnfe.getMessage());
            }
        }

    }

    /**
     * Borra las sesiones.
     */
    private void borrarIdContexto(String idContexto) {
        int iFilasBorradas = 0;
        PreparedStatement psSQL = null;
        try {
            // A new statement is prepared and closed for each expired context. The returned count
            // can be zero if the row is already gone, and a failure is traced so the caller moves
            // on to the next row.
            psSQL = conn.prepareStatement(deleteSentence);
            psSQL.setString(1, idContexto);
            iFilasBorradas = psSQL.executeUpdate();
            /** Q70TrzMedio */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "...Filas borradas del contexto '" + idContexto + "': " + iFilasBorradas);
            }
        } catch (SQLException sqle) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en borrarIdContexto():" + sqle.getClass() + "," + sqle.getMessage());
            }
        } catch (Throwable excep) {
            /** Q70TrzAncho */
            if (traza.isTraceActive()) {
                traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "Error en borrarIdContexto():" + excep.getClass() + "," + excep.getMessage());
            }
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
