/*
 * Log4j JDBC appender that writes each logging event as an SQL insert into a configured table,
 * using a DataSource looked up by JNDI name. Setting the data source name and the table, in either
 * order, loads the table's column display sizes once both are known. Those sizes decide which
 * common-data attributes get a column and how far values are truncated. getLogStatement builds the
 * insert from a timestamp, the common-data attributes and the message map, and execute runs it on
 * a fresh connection that it then closes.
 */
package es.solmevo.frmk.infraestructura.logs.base.impl;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class Q70DataSourceJDBCAppender extends JDBCAppender {

	private String dataSourceName;
	private String table;
	private String[] camposMDC;
	/**
	 * Stays null until a JNDI lookup succeeds; getConnection throws while it is null.
	 */
	private DataSource ds;
	/**
	 * Column name to display size; stays empty until loaded, and stays empty if loading fails with
	 * an SQLException.
	 */
	private Map mapColumnSize = new Hashtable();
	Q70GestorDatosComunes commonDataManager = null;

	public Q70DataSourceJDBCAppender(Q70GestorDatosComunes commonDataManager) {
		super();
		this.commonDataManager = commonDataManager;
	}

	/**
	 * On failure the message and its SQL go to standard output, the statement and connection are
	 * closed, and the exception is rethrown.
	 */
	protected void execute(String sql) throws SQLException {
		Connection con = null;
		Statement stmt = null;
		try {
			con = getConnection();
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			// Error con el registro del log, para no perder el mensaje se saca por pantalla.
			System.out.println("Error insertando log en BD: \n" + e.getMessage()+"\n"+sql);
			if (stmt != null) {
				stmt.close();
			}
			if (con != null && !con.isClosed()) {
				con.close();
			}
			throw (SQLException) e;
		}
		stmt.close();
		// cierre de las conexiones
		closeConnection(con);
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
		// Reading column sizes needs a connection, so it waits until the data source is known.
		if (dataSourceName != null) {
			mapColumnSize = getColumnsSizeInfoFromLogTable(this.table);
		}

	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dsName) {
		this.dataSourceName = dsName;
		// Obtener la referencia al DataSource
		Context ctx;
		try {
			LogLog.debug("Inicio Contexto y lookup" + dataSourceName);
			ctx = new InitialContext();
			// On NamingException, ds keeps its previous value and the failure goes to log4j's
			// error handler.
			ds = (DataSource) ctx.lookup(dataSourceName);
			LogLog.debug("Fin Contexto y lookup");
			if (table != null) {
				mapColumnSize = getColumnsSizeInfoFromLogTable(table);
			}
		} catch (NamingException e) {
			LogLog.debug("Naming Exception - " + e.getMessage());
			errorHandler.error("No se encuentra el origen de datos " + dataSourceName, e, ErrorCode.GENERIC_FAILURE);
		}
	}

	private Map getColumnsSizeInfoFromLogTable(String tableName) {
		Map mapColumns = new Hashtable();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			// The condition matches no row, so the query yields only the column metadata.
			rs = con.createStatement().executeQuery("select * from " + tableName + " where 1=2");
			ResultSetMetaData metData = rs.getMetaData();

			for (int i = 1; i <= metData.getColumnCount(); i++) {
				// Keys are column names exactly as the driver reports them, and later lookups must
				// match them exactly.
				mapColumns.put(metData.getColumnName(i), new Integer(metData.getColumnDisplaySize(i)));
			}
		} catch (SQLException e) {
			Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (SQLException e) {
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
			}
		}
		return mapColumns;
	}

	/**
	 * Formatea el mensaje
	 * 
	 * @return sentencia para la inserción
	 */
	protected String getLogStatement(LoggingEvent event) {
		// The event's message must be a HashMap of column name to String value, or this cast
		// throws.
		HashMap message = (HashMap) event.getMessage();
		String key = null;

		StringBuffer columns = new StringBuffer("(");
		StringBuffer values = new StringBuffer("(");

		// Rellenar con los datos extraidos del mensaje
		String value = null;

		columns.append("TIMESTAMP,");
		// The timestamp is the time the statement is built, not the event's own time.
		value = new SimpleDateFormat(Q70ConstantesLogs.DATE_FORMAT).format(new Date());

		values.append("'");
		values.append(value);
		values.append("',");

		value = null;

		// Rellenar los campos con los valores de los atributos MDC
		for (int i = 0; i < camposMDC.length; i++) {
			// Attributes without a column in the loaded sizes are skipped, so none are written
			// while the size map is empty.
			if ((mapColumnSize.get(camposMDC[i])) != null) {
				columns.append(camposMDC[i]);
				columns.append(", ");
				value = commonDataManager.getProperty(camposMDC[i]);
				if (value == null) {
					values.append("NULL,");
				} else {
					values.append("'");
					// Example: with a column size of 5, the value "abcdefgh" is stored as "abcde".
					int colSizeMax = ((Integer) mapColumnSize.get(camposMDC[i])).intValue();
					// truncar cadena para ajustarla a la longitud de la columna
					if (value.length() > colSizeMax) {
						LogLog.debug("truncar" + value);
						value = value.substring(0, colSizeMax);
					}
					// escapar las comillas simples del literal SQL
					values.append(value.replace("'", "''"));
					values.append("', ");
				}
			}
		}

		// Message keys become columns without checking the table; values are truncated only when a
		// size is known for that key.
		for (Object clave : message.keySet()) {
			key = clave.toString();
			columns.append(key);
			columns.append(", ");
			value = (String) message.get(key);

			if (value == null) {
				values.append("NULL, ");
			} else {
				values.append("'");
				Integer colSizeMax = (Integer) mapColumnSize.get(key);
				// truncar cadena para ajustarla a la longitud de la columna, si se conoce
				if (colSizeMax != null && value.length() > colSizeMax.intValue()) {
					LogLog.debug("truncar:" + value);
					value = value.substring(0, colSizeMax.intValue());
				}
				// escapar las comillas simples del literal SQL
				values.append(value.replace("'", "''"));
				values.append("', ");
			}
		}
		// Suprimir la coma de la última propiedad y cerrar el paréntesis

		int length = columns.length();
		// Drops the trailing ", " of the last column, so "(TIMESTAMP,USR, " becomes
		// "(TIMESTAMP,USR" before ")" is added.
		columns.delete(length - 2, length);

		length = values.length();
		values.delete(length - 2, length);
		columns.append(")");
		values.append(")");

		// Crear la sentencia final
		StringBuffer statement = new StringBuffer("insert into ");
		statement.append(table);
		statement.append(" ");
		statement.append(columns.toString());
		// Result shape: insert into TABLE (cols)values (vals).
		statement.append("values ");
		statement.append(values.toString());
		LogLog.debug(statement.toString());
		return statement.toString();
	}

	/**
	 * Obtiene una referencia a la conexión
	 * 
	 * @return conexión
	 */
	protected Connection getConnection() throws SQLException {
		Connection conn = null;
		try {
			// A failed or missing lookup surfaces here as an SQLException naming the data source.
			if (ds == null)
				throw new SQLException("Origen de datos no disponible: " + dataSourceName);
			conn = ds.getConnection();
		} catch (SQLException e) {
			LogLog.debug("SQL Exception - " + e.getMessage());
			throw e;
		}
		return conn;
	}

	/**
	 * Cerrar las conexiones creadas
	 */
	protected void closeConnection(Connection conn) {
		try {
			LogLog.debug("inicio cerrar conexión");
			// Close errors are swallowed and only logged through LogLog.
			conn.close();
			LogLog.debug("fin cerrar conexión");
		} catch (SQLException e) {
			LogLog.debug("SQL exception - " + e.getMessage());
		}
	}

	// get/set methods
	public String[] getMDCAttributes() {
		return camposMDC;
	}

	public void setMDCAttributes(String[] camposMDC) {
		// Strips a trailing "(...)" suffix, so "USUARIO(20)" becomes "USUARIO" and, because
		// lastIndexOf is used, "A(B)(C)" becomes "A(B)". A name that begins with "(" gives pos 0
		// and is kept whole.
		this.camposMDC = new String[camposMDC.length];
		for (int i = 0; i < camposMDC.length; i++) {
			int pos = camposMDC[i].lastIndexOf("(");
			if (pos > 0) {
				this.camposMDC[i] = camposMDC[i].substring(0, pos);
			} else {
				this.camposMDC[i] = camposMDC[i];
			}
		}

	}

	// FIN get/set methods

}
