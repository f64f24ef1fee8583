/*
 * Wraps one JDBC connection and forwards every call of the Connection interface to it unchanged,
 * returning its results and letting its SQLExceptions propagate. The wrapper keeps no state beyond
 * the reference fixed at construction, so transactions, statements, LOBs and savepoints all belong
 * to that single underlying connection.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Conexión poolable: envuelve una conexión JDBC y le pasa todas las llamadas.
 * <code>close()</code> cierra de verdad la conexión envuelta; para devolverla
 * al pool se usa <code>Q70GestorPool.freeResource</code>.
 */
public class Q70ConexionPoolableImpl implements Q70ConexionPoolable {

	/**
	 * Conexión envuelta
	 */
	private final Connection conexion;

	/**
	 * Crea la conexión poolable sobre la conexión indicada.
	 */
	public Q70ConexionPoolableImpl(Connection conexion) {
		// The reference is stored without a null check; a null connection would only surface as a
		// NullPointerException on the first forwarded call.
		this.conexion = conexion;
	}

	public void abort(Executor executor) throws SQLException {
		// Forwarded as is; after the driver aborts the connection, every other call here reaches a
		// closed connection.
		conexion.abort(executor);
	}

	public void clearWarnings() throws SQLException {
		conexion.clearWarnings();
	}

	/**
	 * Because the wrapper holds no state of its own, once this runs it cannot be reopened, and
	 * later calls fail in the driver.
	 */
	public void close() throws SQLException {
		conexion.close();
	}

	/**
	 * Acts on the wrapped connection's transaction; with auto-commit on, JDBC drivers reject an
	 * explicit commit.
	 */
	public void commit() throws SQLException {
		conexion.commit();
	}

	public Array createArrayOf(String tipo, Object[] elementos) throws SQLException {
		return conexion.createArrayOf(tipo, elementos);
	}

	public Blob createBlob() throws SQLException {
		return conexion.createBlob();
	}

	public Clob createClob() throws SQLException {
		return conexion.createClob();
	}

	public NClob createNClob() throws SQLException {
		return conexion.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conexion.createSQLXML();
	}

	/**
	 * Statements come straight from the wrapped connection and are not wrapped, so their
	 * getConnection() returns the driver's connection, not this object.
	 */
	public Statement createStatement() throws SQLException {
		return conexion.createStatement();
	}

	public Statement createStatement(int tipoResultado, int concurrencia) throws SQLException {
		return conexion.createStatement(tipoResultado, concurrencia);
	}

	public Statement createStatement(int tipoResultado, int concurrencia, int permanencia) throws SQLException {
		return conexion.createStatement(tipoResultado, concurrencia, permanencia);
	}

	public Struct createStruct(String tipo, Object[] atributos) throws SQLException {
		return conexion.createStruct(tipo, atributos);
	}

	public boolean getAutoCommit() throws SQLException {
		return conexion.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return conexion.getCatalog();
	}

	public Properties getClientInfo() throws SQLException {
		return conexion.getClientInfo();
	}

	public String getClientInfo(String nombre) throws SQLException {
		return conexion.getClientInfo(nombre);
	}

	public int getHoldability() throws SQLException {
		return conexion.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conexion.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException {
		return conexion.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return conexion.getSchema();
	}

	public int getTransactionIsolation() throws SQLException {
		return conexion.getTransactionIsolation();
	}

	/**
	 * The map is exchanged with the driver directly, so changes made through either side are the
	 * driver's concern.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conexion.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conexion.getWarnings();
	}

	public boolean isClosed() throws SQLException {
		return conexion.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return conexion.isReadOnly();
	}

	/**
	 * Per JDBC, 0 seconds means no timeout and a negative value raises SQLException from the
	 * driver.
	 */
	public boolean isValid(int segundos) throws SQLException {
		return conexion.isValid(segundos);
	}

	/**
	 * Answers for the wrapped connection, so this class itself is never reported as a wrapped
	 * interface.
	 */
	public boolean isWrapperFor(Class<?> interfaz) throws SQLException {
		return conexion.isWrapperFor(interfaz);
	}

	public String nativeSQL(String sql) throws SQLException {
		return conexion.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return conexion.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int tipoResultado, int concurrencia) throws SQLException {
		return conexion.prepareCall(sql, tipoResultado, concurrencia);
	}

	public CallableStatement prepareCall(String sql, int tipoResultado, int concurrencia, int permanencia) throws SQLException {
		return conexion.prepareCall(sql, tipoResultado, concurrencia, permanencia);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return conexion.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnas) throws SQLException {
		return conexion.prepareStatement(sql, columnas);
	}

	public PreparedStatement prepareStatement(String sql, int clavesGeneradas) throws SQLException {
		return conexion.prepareStatement(sql, clavesGeneradas);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnas) throws SQLException {
		return conexion.prepareStatement(sql, columnas);
	}

	public PreparedStatement prepareStatement(String sql, int tipoResultado, int concurrencia) throws SQLException {
		return conexion.prepareStatement(sql, tipoResultado, concurrencia);
	}

	public PreparedStatement prepareStatement(String sql, int tipoResultado, int concurrencia, int permanencia) throws SQLException {
		return conexion.prepareStatement(sql, tipoResultado, concurrencia, permanencia);
	}

	/**
	 * Savepoints must have been created on this same connection through setSavepoint, since they
	 * are passed through untouched.
	 */
	public void releaseSavepoint(Savepoint punto) throws SQLException {
		conexion.releaseSavepoint(punto);
	}

	public void rollback() throws SQLException {
		conexion.rollback();
	}

	public void rollback(Savepoint punto) throws SQLException {
		conexion.rollback(punto);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		conexion.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalogo) throws SQLException {
		conexion.setCatalog(catalogo);
	}

	/**
	 * Declares only SQLClientInfoException, matching the Connection interface, so failures keep
	 * the per-property detail that exception carries.
	 */
	public void setClientInfo(Properties propiedades) throws SQLClientInfoException {
		conexion.setClientInfo(propiedades);
	}

	public void setClientInfo(String nombre, String valor) throws SQLClientInfoException {
		conexion.setClientInfo(nombre, valor);
	}

	public void setHoldability(int permanencia) throws SQLException {
		conexion.setHoldability(permanencia);
	}

	/**
	 * The timeout is in milliseconds and the executor is handed to the driver unchanged.
	 */
	public void setNetworkTimeout(Executor executor, int milisegundos) throws SQLException {
		conexion.setNetworkTimeout(executor, milisegundos);
	}

	public void setReadOnly(boolean soloLectura) throws SQLException {
		conexion.setReadOnly(soloLectura);
	}

	public Savepoint setSavepoint() throws SQLException {
		return conexion.setSavepoint();
	}

	public Savepoint setSavepoint(String nombre) throws SQLException {
		return conexion.setSavepoint(nombre);
	}

	public void setSchema(String esquema) throws SQLException {
		conexion.setSchema(esquema);
	}

	public void setTransactionIsolation(int nivel) throws SQLException {
		conexion.setTransactionIsolation(nivel);
	}

	public void setTypeMap(Map<String, Class<?>> mapa) throws SQLException {
		conexion.setTypeMap(mapa);
	}

	/**
	 * Unwrapping delegates to the driver's connection, so the result describes the driver's object
	 * graph, not this wrapper.
	 */
	public <T> T unwrap(Class<T> interfaz) throws SQLException {
		return conexion.unwrap(interfaz);
	}
}
