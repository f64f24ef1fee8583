/*
 * SUSTITUTO (stubs/) del controlador JDBC de Hypersonic SQL 1.4
 * (org.hsql.jdbcDriver, URL jdbc:HypersonicSQL:.), que no se sirve y que
 * Q70GestorTablasCodigos usa para su copia en memoria de las tablas de
 * codigos. Se registra con ese nombre y pasa cada conexion a HSQLDB 2.7 en
 * memoria: todas las conexiones ven la misma base de datos.
 */
package org.hsql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class jdbcDriver implements Driver {

	/** Prefijo de las URL de Hypersonic SQL */
	private static final String PREFIJO = "jdbc:HypersonicSQL:";

	/** Base de datos HSQLDB en memoria a la que se pasan las conexiones */
	private static final String URL_HSQLDB = "jdbc:hsqldb:mem:q70hypersonic";

	/** Controlador de HSQLDB */
	private final Driver hsqldb = new org.hsqldb.jdbc.JDBCDriver();

	static {
		try {
			DriverManager.registerDriver(new jdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIJO);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? hsqldb.connect(URL_HSQLDB, info) : null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return hsqldb.getPropertyInfo(URL_HSQLDB, info);
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 4;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
