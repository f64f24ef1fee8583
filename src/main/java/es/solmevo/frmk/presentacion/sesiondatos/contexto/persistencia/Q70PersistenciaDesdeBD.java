/*
 * Stores a context's data in a database table over JDBC. The table is set up from a four-element
 * list: data source name, table, where clause and field list. Get, save, delete and compare each
 * pass an anonymous SqlSentence strategy to tratamientoSQL. That method opens a connection, asks
 * the strategy for statements by index, runs them, reads the results and closes everything.
 * Subclasses supply the SQL text for each index and bind its parameters. Saving first runs a find
 * statement on a separate connection to choose between insert and update.
 */
package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoEJIERuntimeException;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public abstract class Q70PersistenciaDesdeBD
		extends Q70PersistenciaDesdeDynaBean {

	/**
	 * Component id passed to every trace call and to the exceptions thrown here.
	 */
	private static final String ID_COMPONENTE = "PERSISTENCIA_DESDE_BD";
	/**
	 * Protected so subclasses can throw an ArrayIndexOutOfBoundsException with exactly this
	 * message when no sentence exists for an index; tratamientoSQL treats that message as the
	 * normal end of its loop and logs nothing.
	 */
	protected final static String MSG_FIN_LISTA_SENTENCIAS = "No hay mas sentencias a ejecutar";


	/**
	 * Read only by the error traces in tratamientoSQL and reset to "" in its finally block, so it
	 * holds a value only while a call is running; transient, so it is not serialized.
	 */
	private transient String ultimaSenteciaSqlEjecutada = "";
	/**
	 * True only while doGetContexto runs its select, so any doSaveContexto call made while the
	 * loaded data is applied returns without writing.
	 */
	private transient boolean estaSeleccionando = false;

	/**
	 * Strategy for one statement: getPreparedStatement returns null to stop the loop, execSql
	 * returns a ResultSet for queries or null for updates, and that null is what lets
	 * tratamientoSQL move on to the next index.
	 */
	private abstract class SqlSentence {
		public abstract ResultSet execSql(PreparedStatement pstmt)
				throws SQLException;

		public abstract boolean doResultSql(ResultSet rs) throws SQLException;

		public abstract PreparedStatement getPreparedStatement(Connection con,
				int sent) throws SQLException;
	};

	/**
	 * With index -1 passed to tratamientoSQL, select and compare stop after index 0 because their
	 * ResultSet is non-null, so only sentence 0 is used for reading.
	 */
	protected abstract String getSelectSentence(int sent);

	protected abstract String getDeleteSentence(int sent);

	protected abstract String getUpdateSentence(int sent);

	/**
	 * Used only by the existence check, always with one explicit index.
	 */
	protected abstract String getFindSentence(int sent);

	protected abstract String getInsertSentence(int sent);

	/**
	 * Binds key parameters for both the select statements and the delete statement.
	 */
	protected abstract void doSelectKey(PreparedStatement pstmt, int sent)
			throws SQLException;

	/**
	 * Binds find-statement keys when the existence check runs before a delete.
	 */
	protected abstract void doDeleteKey(PreparedStatement pstmt, int sent)
			throws SQLException;

	/**
	 * Binds find-statement keys when the existence check runs before a save.
	 */
	protected abstract void doSaveKey(PreparedStatement pstmt, int sent)
			throws SQLException;

	/**
	 * Receives the result set already positioned on its first row; its return value becomes the
	 * result of doGetContexto.
	 */
	protected abstract boolean doRecogerDatos(ResultSet rs) throws SQLException;

	protected abstract boolean doCompararDatos(ResultSet rs) throws SQLException;

	/**
	 * existe tells the subclass whether the prepared SQL is the update (true) or the insert
	 * (false), so it can bind the matching parameter order.
	 */
	protected abstract void doGuardarDatos(PreparedStatement pstmt, int sent, boolean existe)
			throws SQLException;

	/**
	 * @param persistenceID
	 *            Se debe pasar una lista de la siguiente forma:
	 *            String-dsCtx,String-tabla, String-Where, List-Lista de
	 *            Q70_ctx_sql.
	 * @throws Q70PersistenciaMalInicializadaException
	 */
	public Q70PersistenciaDesdeBD(Object persistenceID)
			throws Q70PersistenciaMalInicializadaException {
		super(persistenceID);
	}

	/**
	 * Accepts only a List of exactly four non-null elements: String, String, String, List, in that
	 * order. For example, a three-element list, a null entry or an Integer in slot 1 all throw
	 * Q70PersistenciaMalInicializadaException, as do a null argument and a non-List argument.
	 */
	protected void initialize(Object persistenceID)
			throws Q70PersistenciaMalInicializadaException {

		if (persistenceID == null) {
			throw new Q70PersistenciaMalInicializadaException(ID_COMPONENTE,
					this.getClass().toString(), "initialize()",
					"Clase incorrectamente inicializada", null);
		}
		else if (persistenceID instanceof List) {
			List inicializacion = (List) persistenceID;

			if (inicializacion.size() != 4
					|| inicializacion.get(0) == null
					|| inicializacion.get(1) == null
					|| inicializacion.get(2) == null
					|| inicializacion.get(3) == null
					|| !(inicializacion.get(0) instanceof String)
					|| !(inicializacion.get(1) instanceof String)
					|| !(inicializacion.get(2) instanceof String)
					|| !(inicializacion.get(3) instanceof List)) {

				throw new Q70PersistenciaMalInicializadaException(
						ID_COMPONENTE, this.getClass().toString(),
						"initialize()", "Clase incorrectamente inicializada",
						null);
			}

			// The elements of the inner field list are not checked here; getMapaSqlCampos later
			// casts each one to Q70DatosDeSqlCampo.
			setSqlParameters((String) inicializacion.get(0), (String) inicializacion.get(1),
					(String) inicializacion.get(2), (List) inicializacion.get(3));
		}
		else {
			throw new Q70PersistenciaMalInicializadaException(ID_COMPONENTE,
					this.getClass().toString(), "initialize()",
					"Clase incorrectamente inicializada", null);
		}
	}

	public void doDeleteContexto() {
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(
							ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"*** INICIO doDeleteContexto() *****************************");
		}
		doDeleteSqlContextoEJIE();
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(
							ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"*** FIN    doDeleteContexto() *****************************");
		}
	}

	/**
	 * Always returns null.
	 */
	public DynaBean toDynaBean() {
		DynaBean objeto = null;
		// TODO: Obtener un DynaBean
		return objeto;
	}

	/**
	 * Without a persistence handler every change counts as persistent; otherwise the handler
	 * decides.
	 */
	public boolean isCambiosPersistentes() {
		if (getManejadorPersistencia() == null) {
			return true;
		}
		return getManejadorPersistencia().isCambiosPersistentes();
	}

	/**
	 * Without a handler, the answer comes from reading select sentence 0 and letting
	 * doCompararDatos compare the row with the context; with a handler, the handler answers and no
	 * SQL runs.
	 */
	public boolean isMismoContexto() {
		boolean resultado = false;

		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** INICIO isMismoContexto() *****************************");
		}
		if (getManejadorPersistencia() == null) {
			resultado = this.doCompareSqlContextoEJIE();

			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.DEBUG, new StringBuffer()
								.append("*** FIN    isMismoContexto():")
								.append(resultado).append(
										" *****************************")
								.toString());
			}

			return resultado;
		}

		resultado = getManejadorPersistencia().isMismoContexto();
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
					Q70TraceLevel.DEBUG, new StringBuffer().append(
							"*** FIN    isMismoContexto():").append(resultado)
							.append(" *****************************").toString());
		}

		return resultado;
	}

	public boolean doGetContexto() {
		boolean resultado = false;

		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** INICIO doGetContexto() *****************************");
		}
		// The flag is set before the select and cleared after it, so saves triggered while the
		// read data is applied are skipped.
		this.estaSeleccionando = true;
		resultado = this.doSelectSqlContextoEJIE();
		this.estaSeleccionando = false;
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
					Q70TraceLevel.DEBUG,
					new StringBuffer().append("***"
							+ " FIN    doGetContexto():").append(resultado)
							.append(" *****************************").toString());
		}

		return resultado;
	}

	public void doSaveContexto() {
		// Returns early with only a trace while a select is loading data.
		if (this.estaSeleccionando) {
			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza
						.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
								"*** doSaveContexto():"
										+ " esta seleccionando no graba, pero pasa por aqui *********");
			}
			return;
		}
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** INICIO doSaveContexto() *****************************");
		}
		doSaveSqlContextoEJIE();
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			Q70PersistenciaDesdeDynaBean.traza
					.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** FIN    doSaveContexto() *****************************");
		}
	}

	/**
	 * Uses the same select text and key binding as a normal read, but the row goes to
	 * doCompararDatos; when no row is found the result is false.
	 */
	protected boolean doCompareSqlContextoEJIE() {
		return tratamientoSQL(new SqlSentence() {
			public ResultSet execSql(PreparedStatement pstmt)
					throws SQLException {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG, "doCompareSqlContextoEJIE()");
				}
				return pstmt.executeQuery();
			}

			public PreparedStatement getPreparedStatement(Connection con,
					int sent) throws SQLException {
				PreparedStatement pstmt = con
						.prepareStatement(getSelectSentence(sent));

				doSelectKey(pstmt, sent);
				return pstmt;
			}

			public boolean doResultSql(ResultSet rs) throws SQLException {
				boolean resultado = false;

				if (rs.next()) {
					resultado = doCompararDatos(rs);
				}
				return resultado;
			}
		}, -1);
	}

	protected boolean doSelectSqlContextoEJIE() {
		return tratamientoSQL(new SqlSentence() {
			public ResultSet execSql(PreparedStatement pstmt)
					throws SQLException {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG, "doSelectSqlContextoEJIE()");
				}
				return pstmt.executeQuery();
			}

			public PreparedStatement getPreparedStatement(Connection con,
					int sent) throws SQLException {
				PreparedStatement pstmt = con
						.prepareStatement(getSelectSentence(sent));

				doSelectKey(pstmt, sent);
				return pstmt;
			}

			// When the row is missing, every first-level property is marked as modified and false
			// is returned, so the whole context is written on the next save.
			public boolean doResultSql(ResultSet rs) throws SQLException {
				boolean resultado = false;

				if (rs.next()) {
					resultado = doRecogerDatos(rs);
				}
				else {
					pasarPropiedadesAListaModificados();
				}
				return resultado;
			}
		}, -1);
	}

	/**
	 * Runs with index -1, so save sentences 0, 1, 2 and so on are processed one by one, because
	 * each update returns a null ResultSet, until no sentence remains.
	 */
	protected void doSaveSqlContextoEJIE() {
		tratamientoSQL(new SqlSentence() {
			public ResultSet execSql(PreparedStatement pstmt)
					throws SQLException {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG, "doSaveSqlContextoEJIE()");
				}
				// A null return keeps tratamientoSQL's loop going to the next sentence index.
				pstmt.executeUpdate();
				return null;
			}

			public PreparedStatement getPreparedStatement(Connection con,
					int sent) throws SQLException {
				// Insert is the default; the find query below switches to update when a row
				// already exists for this index.
				String sql = getInsertSentence(sent);
				// This existence check calls tratamientoSQL again and so uses its own connection,
				// separate from the one that will run the insert or update.
				boolean bexiste = doExistSqlContextoEJIE(sent, false);

				if (bexiste) {
					sql = getUpdateSentence(sent);
				}

				PreparedStatement pstmt = con.prepareStatement(sql);

				doGuardarDatos(pstmt, sent, bexiste);
				return pstmt;
			}

			public boolean doResultSql(ResultSet rs) throws SQLException {
				return true;
			}
		}, -1);
	}

	protected void doDeleteSqlContextoEJIE() {
		tratamientoSQL(new SqlSentence() {
			public ResultSet execSql(PreparedStatement pstmt)
					throws SQLException {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG, "doDeleteSqlContextoEJIE()");
				}
				pstmt.executeUpdate();
				return null;
			}

			public PreparedStatement getPreparedStatement(Connection con,
					int sent) throws SQLException {
				// When no row exists for this index, null is returned, and that ends the whole
				// loop, so later delete sentences are not run either.
				if (!doExistSqlContextoEJIE(sent, true)) {
					return null;
				}

				PreparedStatement pstmt = con
						.prepareStatement(getDeleteSentence(sent));

				doSelectKey(pstmt, sent);
				return pstmt;
			}

			public boolean doResultSql(ResultSet rs) throws SQLException {
				return true;
			}
		}, -1);
	}

	/**
	 * Runs find sentence number sent against the database and reports whether it returned at least
	 * one row; borrar only decides whether the keys are bound with doDeleteKey (true) or doSaveKey
	 * (false).
	 */
	private boolean doExistSqlContextoEJIE(int sent, boolean borrar) {
		SqlSentence execSql;

		execSql = new SqlSentence() {
			public ResultSet execSql(PreparedStatement pstmt)
					throws SQLException {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG, "doExistSqlContextoEJIE()");
				}
				return pstmt.executeQuery();
			}

			public PreparedStatement getPreparedStatement(Connection con,
					int sent) throws SQLException {
				PreparedStatement pstmt = con
						.prepareStatement(getFindSentence(sent));

				doSaveKey(pstmt, sent);
				return pstmt;
			}

			public boolean doResultSql(ResultSet rs) throws SQLException {
				boolean resultado = false;

				if (rs.next()) {
					resultado = true;
				}
				return resultado;
			}
		};
		if (borrar) {
			execSql = new SqlSentence() {
				public ResultSet execSql(PreparedStatement pstmt)
						throws SQLException {
					if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
						Q70PersistenciaDesdeDynaBean.traza.trace(
								ID_COMPONENTE, Q70TraceLevel.DEBUG,
								"doExistSqlContextoEJIE()");
					}
					return pstmt.executeQuery();
				}

				public PreparedStatement getPreparedStatement(Connection con,
						int sent) throws SQLException {
					PreparedStatement pstmt = con
							.prepareStatement(getFindSentence(sent));

					doDeleteKey(pstmt, sent);
					return pstmt;
				}

				public boolean doResultSql(ResultSet rs) throws SQLException {
					boolean resultado = false;

					if (rs.next()) {
						resultado = true;
					}
					return resultado;
				}
			};
		}
		// An explicit index is passed, so the loop in tratamientoSQL runs this single statement
		// and stops.
		return tratamientoSQL(execSql, sent);
	}

	/**
	 * Drives one strategy over a fresh connection. With sent equal to -1 it starts at index 0 and
	 * moves on while the last execSql returned null; any other value runs only that index. The
	 * result is the last value doResultSql returned, or false if nothing ran.
	 */
	private boolean tratamientoSQL(SqlSentence execSql, int sent) {
		boolean resultado = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Obremos la conexion a la BD
			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.DEBUG,
						"   >>> Iniciando la peticion de conexion a la BD.");
			}
			// A new connection is taken from the connector for the configured data source on every
			// call.
			con = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
			if (con == null) {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"   <<< Conexion obtenida =NULL a la BD.");
				}
				// A null connection returns false without running any statement.
				return false;
			}
			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.DEBUG,
						"   <<< Terminada la peticion de conexion a la BD.");
			}

			// Example: sent -1 starts at 0; sent 2 starts at 2 and, since the loop condition needs
			// -1, runs once.
			int pos = 0;

			if (sent != -1) {
				pos = sent;
			}

			do {
				// pos is incremented after the call, so the next iteration asks for the following
				// sentence.
				pstmt = execSql.getPreparedStatement(con, pos++);

				// A null statement means the strategy chose to stop; the result from earlier
				// iterations is returned, and the finally block still closes resources.
				if (pstmt == null) {
					return resultado;
				}

				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"   >>> Iniciando la llamada a la BD.");
				}
				rs = execSql.execSql(pstmt);
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"   <<< Terminada la llamada a la BD.");
				}
				// For updates the strategy returns true, so a save or delete that ran at least one
				// statement reports true.
				resultado = execSql.doResultSql(rs);
			}
			while (rs == null && sent == -1);
		}
		catch (ArrayIndexOutOfBoundsException arrayerr) {
			// The end-of-list marker is the expected way the update loop finishes; any other
			// message is logged with the last SQL text and the context type and id, and resultado
			// is returned.
			if (!arrayerr.getMessage().equals(MSG_FIN_LISTA_SENTENCIAS)) {

				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza
							.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
									new StringBuffer()
											.append("1.Error en tratamientoSQL(): ")
											.append(arrayerr.getClass())
											.append(":")
											.append(arrayerr.getMessage())
											.toString());
					Q70PersistenciaDesdeDynaBean.traza
							.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
									new StringBuffer()
											.append("2.Error en tratamientoSQL(): ")
											.append(getUltimaSenteciaSqlEjecutada())
											.toString());
					Q70PersistenciaDesdeDynaBean.traza
							.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,
									new StringBuffer()
											.append("3.Error en tratamientoSQL():'")
											.append(this
													.getContextoEJIEParent()
													.getTipoContexto())
											.append("','")
											.append(this
													.getContextoEJIEParent()
													.getIdContexto()).append(
													"'").toString());
				}
			}
		}
		catch (SQLException sqlerr) {
			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.ERROR, new StringBuffer().append(
								"1.Error en tratamientoSQL(): ").append(
								sqlerr.getClass()).append(":").append(
								sqlerr.getMessage()).toString());
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.ERROR, new StringBuffer().append(
								"2.Error en tratamientoSQL(): ").append(
								getUltimaSenteciaSqlEjecutada()).toString());
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.ERROR, new StringBuffer().append(
								"3.Error en tratamientoSQL():'").append(
								this.getContextoEJIEParent().getTipoContexto())
								.append("','").append(
										this.getContextoEJIEParent()
												.getIdContexto()).append("'")
								.toString());
			}
			// El error llega a quien guarda, borra o lee el contexto
			throw new Q70ContextoEJIERuntimeException(ID_COMPONENTE, this.getClass().toString(),
					"tratamientoSQL()", sqlerr.getMessage(), sqlerr);
		}
		catch (Q70ContextoEJIERuntimeException errctx) {
			// Rethrown here so the general Throwable clause below does not log and swallow it.
			throw errctx;
		}
		catch (Throwable errg) {
			if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.FATAL, new StringBuffer().append(
								"1.Fatal Error en tratamientoSQL(): ").append(
								errg.getClass()).append(":").append(
								errg.getMessage()).toString());
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.FATAL, new StringBuffer().append(
								"2.Fatal Error en tratamientoSQL(): ").append(
								getUltimaSenteciaSqlEjecutada()).toString());
				Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
						Q70TraceLevel.FATAL, new StringBuffer().append(
								"3.Fatal Error en tratamientoSQL():'").append(
								this.getContextoEJIEParent().getTipoContexto())
								.append("','").append(
										this.getContextoEJIEParent()
												.getIdContexto()).append("'")
								.toString());
			}
		}
		finally {
			// Runs on every exit, including the early returns; errors while closing the result set
			// or statement are ignored, and a connection close error is only traced.
			setUltimaSenteciaSqlEjecutada("");
			try {
				if (rs != null)
					rs.close();
			}
			catch (SQLException e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException e) {
			}
			try {
				if (con != null)
					con.close();
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"   >>> Cerrada la conexion a la BD.");
				}
			}
			catch (SQLException e1) {
				if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
					Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
							Q70TraceLevel.DEBUG,
							"   >>> Error al cerrar la conexion a la BD:"
									+ e1.getMessage());
				}
			}
		}
		return resultado;
	}

	private String dataSourceContexto;

	private String sqlTabla;

	private String sqlWhere;

	private List listaSqlCampos;

	/**
	 * Transient and built lazily, so after deserialization it is null again and is rebuilt on
	 * first use.
	 */
	private transient Map mapaSqlCampos;

	protected void setSqlParameters(String dataSourceContexto, String sqlTabla,
			String sqlWhere, List listaSqlCampos) {
		this.dataSourceContexto = dataSourceContexto;
		this.sqlTabla = sqlTabla;
		this.sqlWhere = sqlWhere;
		this.listaSqlCampos = listaSqlCampos;
	}
	protected String getSqlTabla() {
		return sqlTabla;
	}

	protected String getSqlWhere() {
		return sqlWhere;
	}

	protected List getListaSqlCampos() {
		return listaSqlCampos;
	}

	/**
	 * Keys each field by its equivalent context name; when two fields share a name, the later one
	 * in the list replaces the earlier.
	 */
	protected Map getMapaSqlCampos() {
		if (mapaSqlCampos == null) {
			mapaSqlCampos = new HashMap(getListaSqlCampos().size());
			CollectionUtils.forAllDo(getListaSqlCampos(), new Closure() {
				public void execute(Object campo) {
					mapaSqlCampos.put(
							((Q70DatosDeSqlCampo) campo)
									.getNombreContextoEquivalente(), campo);
				}
			});
		}
		return mapaSqlCampos;
	}
	private String getDataSource() {
		return dataSourceContexto;
	}

	/**
	 * Traces the statement text with the parent context id, but only when tracing is active.
	 */
	protected void trazaSenteciaEjecutable(String sentencia) {
		if (Q70PersistenciaDesdeDynaBean.traza.isTraceActive()) {
			StringBuffer mensaje = new StringBuffer(" Sentencia a ejecutar...");

			mensaje.append(sentencia);
			mensaje.append("...ID_CONTEXTO=");
			mensaje.append(getContextoEJIEParent().getIdContexto());
			Q70PersistenciaDesdeDynaBean.traza.trace(ID_COMPONENTE,
					Q70TraceLevel.DEBUG, mensaje.toString());
		}
	}

	protected String getUltimaSenteciaSqlEjecutada() {
		return ultimaSenteciaSqlEjecutada;
	}

	protected void setUltimaSenteciaSqlEjecutada(
			String ultimaSenteciaSqlEjecutada) {
		this.ultimaSenteciaSqlEjecutada = ultimaSenteciaSqlEjecutada;
	}

	/**
	 * Adds the name of every first-level property of the parent context's dyna class to the
	 * parent's modified list; the array is copied into a list only to iterate it with
	 * CollectionUtils.
	 */
	protected void pasarPropiedadesAListaModificados() {
		DynaProperty[] propiedades = ((Q70ContextoEJIEDynaClass) getContextoEJIEParent()
				.getDynaClass()).getPropiedadesDePrimerNivel();
		List lPropiedades = new ArrayList(propiedades.length);

		CollectionUtils.addAll(lPropiedades, propiedades);
		CollectionUtils.forAllDo(lPropiedades, new Closure() {
			public void execute(Object propiedad) {
				getContextoEJIEParent().getListaModificados().add(
						((DynaProperty) propiedad).getName());
			}
		});
	}

}
