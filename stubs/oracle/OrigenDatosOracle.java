/*
 * SUSTITUTO (stubs/) de las llamadas LOB de la base de datos Oracle que usa el
 * apilamiento remoto (Q70GestorDeApilamiento, tabla Q7003S00): el servidor de
 * Oracle no puede correr aqui. Envuelve el origen de datos H2 de la
 * aplicacion (WEB-INF/jetty-env.xml) y sus conexiones entienden esas dos
 * llamadas: empty_blob() da un valor vacio, y el Blob de una consulta "for update" tiene
 * getBinaryOutputStream(), cuyo contenido se escribe en su fila al cerrar el
 * flujo, como el localizador LOB de Oracle. Para ello esa consulta se prepara
 * actualizable y con todas las columnas de la fila (H2 pide la clave). Todo
 * lo demas lo hace H2.
 */
package oracle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;

/**
 * Origen de datos H2 con las llamadas LOB de Oracle del apilamiento remoto.
 */
public class OrigenDatosOracle {

	/**
	 * El origen de datos H2 con las llamadas LOB de Oracle en sus conexiones.
	 */
	public static DataSource envolver(DataSource h2) {
		return (DataSource) envolver(DataSource.class, h2);
	}

	/**
	 * Pasa a H2 las llamadas al objeto, salvo las que Oracle hace de otra forma.
	 */
	private static Object envolver(Class tipo, final Object real) {
		return Proxy.newProxyInstance(OrigenDatosOracle.class.getClassLoader(), new Class[] { tipo }, new InvocationHandler() {
			public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
				String nombre = metodo.getName();
				if (real instanceof Connection && nombre.equals("prepareStatement") && args.length == 1) {
					String sql = ((String) args[0]).replaceAll("(?i)empty_blob\\(\\)", "X''");
					if (!sql.toLowerCase().endsWith(" for update")) {
						return ((Connection) real).prepareStatement(sql);
					}
					return envolver(PreparedStatement.class, ((Connection) real).prepareStatement(
							sql.replaceFirst("(?i)^select .+? from ", "select * from "), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
				}
				if (real instanceof ResultSet && nombre.equals("getBlob")) {
					return new BlobOracle((ResultSet) real, (String) args[0]);
				}
				Object resultado;
				try {
					resultado = metodo.invoke(real, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				// Las conexiones del origen de datos y las filas de la consulta "for update" siguen envueltas
				if (real instanceof DataSource && resultado instanceof Connection) {
					return envolver(Connection.class, resultado);
				}
				if (real instanceof PreparedStatement && resultado instanceof ResultSet) {
					return envolver(ResultSet.class, resultado);
				}
				return resultado;
			}
		});
	}

	/**
	 * Blob de la fila actual de una consulta "for update": lo escrito en
	 * getBinaryOutputStream() pasa a su columna al cerrar el flujo.
	 */
	public static class BlobOracle extends SerialBlob {

		private final ResultSet fila;
		private final String columna;

		BlobOracle(ResultSet fila, String columna) throws SQLException {
			super(fila.getBytes(columna));
			this.fila = fila;
			this.columna = columna;
		}

		public OutputStream getBinaryOutputStream() {
			return new ByteArrayOutputStream() {
				public void close() throws IOException {
					try {
						fila.updateBytes(columna, toByteArray());
						fila.updateRow();
					} catch (SQLException e) {
						throw new IOException(e);
					}
				}
			};
		}
	}
}
