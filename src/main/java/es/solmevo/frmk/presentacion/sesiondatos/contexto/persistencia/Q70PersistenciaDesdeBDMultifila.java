package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoUtilidades;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * Manejador de la persistencia de un contexto en una base de datos.
 * </p>
 * <p>
 * Responsable de almacenar los datos del contexto perteneciente al manejador.
 * El contexto se almacena en una tabla. De este modo
 * la gestion del contexto se hace de forma automatica.Cualquier modificacion de
 * algun atributo del contexto implica una actualizacion de la base de datos.Para
 * esta implementacion comprobaremos las modificaciones a nivel del objeto.
 * </p>
 * <p>
 * El contexto estara formada por tuplas por cada uno de los atributos que la
 * forman más el tipo y Id.
 * </p>
 * 
 *
 *         <p>
 *         <U>Responsabilidades:</U>
 *         </p>
 * 
 *         <p>
 *         Almacenar las distintas tuplas de cada contexto.
 *         </p>
 */
public class Q70PersistenciaDesdeBDMultifila
		extends Q70PersistenciaDesdeBD {

	/** Identificador del manejador. */
	private static final String ID_COMPONENTE = "PERSISTENCIA_DESDE_BD_MULTIFILA";

	/**
	 * Name of the attribute being written. It is set for each modified name just before the base
	 * save and reset to null afterwards; doGuardarDatos and doSaveKey read it.
	 */
	private transient String atributoAModificar;

	// Nombres de los campos de bd.
	private static final String SQL_TIPO_CONTEXTO = "TIPO_CTX";

	private static final String SQL_ID_CONTEXTO = "ID_CTX";

	private static final String SQL_NOMBRE_ATRIBUTO = "ATRIBUTO_CTX";

	private static final String SQL_DATOS_ATRIBUTO = "DATOS_CTX";

	public Q70PersistenciaDesdeBDMultifila(
			Object configuracion) throws Q70PersistenciaMalInicializadaException {
		super(configuracion);
	}

	/**
	 * Comprueba si el contexto cargado es el mismo con el que se creo el
	 * manejador de persistencia
	 * 
	 * @return Boolean
	 */
	public boolean isMismoContexto() {

		// Without a delegate, the context counts as unchanged only while the modified list is null
		// or empty. With a delegate, the delegate decides.
		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"*** INICIO isMismoContexto() *****************************");
		}

		// si estamos manejando un contexto desde datos ?
		if (getManejadorPersistencia() == null) {

			// si hemos cargado el contexto o se han modificado algun
			// atributo...
			if (getContextoEJIEParent().getListaModificados() == null
					|| getContextoEJIEParent().getListaModificados().size() == 0) {
				if (traza.isTraceActive()) {
					traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** FIN    isMismoContexto():true *****************************");
				}
				return true;
			} else {
				if (traza.isTraceActive()) {
					traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
							"*** FIN    isMismoContexto():false *****************************");
				}
				return false;
			}

		} else {

			// dejamos que el otro se encargue

			boolean resultado = getManejadorPersistencia().isMismoContexto();
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
						"*** FIN    isMismoContexto():" + resultado
								+ " *****************************");
			}
			return resultado;

		} // end else

	}

	/**
	 * Tratamos la informacion de este tipo de contexto para almacenarlo
	 */
	public void doSaveContexto() {

		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"*** INICIO doSaveContexto() *****************************");
		}

		// Nothing is written unless the modified list holds at least one name. A null list also
		// skips the save.
		if (getContextoEJIEParent().getListaModificados() != null
				&& getContextoEJIEParent().getListaModificados().size() != 0) {

			// debemos almacenar los atributos modificados
			try {
				// A RuntimeException is printed and not rethrown. The list is then not cleared,
				// and atributoAModificar keeps the name that failed.
				doSaveSincronizado();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}

			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
						"*** FIN    doSaveContexto() *****************************");
			}

		} else {

			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
						"*** FIN    doSaveContexto() *****************************");
			}
		}

	}

	/**
	 * Almacena <Strong>uno a uno </strong> los atributos modificados y vacia
	 * la lista de modificados.
	 */
	private synchronized void doSaveSincronizado() {

		// hacemos un insert o update
		Iterator iterador = getContextoEJIEParent().getListaModificados()
				.iterator();

		// Recogemos los atributos modificados y los guardamos
		while (iterador.hasNext()) {

			// The method is synchronized on this handler because this shared field carries the
			// current name into the statement binders called by the base save.
			atributoAModificar = (String) iterador.next();
			super.doSaveContexto();
			atributoAModificar = null;
		}

		// The list is cleared only after every name was saved without an exception.
		getContextoEJIEParent().getListaModificados().clear();

	}

	/**
	 * Grabamos partiendo del nombre del atributo y su valor como objeto
	 * 
	 */
	protected void doGuardarDatos(PreparedStatement ps, int index,
			boolean isUpdate) throws SQLException {

		// Only statement 0 exists. Any other index throws ArrayIndexOutOfBoundsException with
		// MSG_FIN_LISTA_SENTENCIAS.
		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		ByteArrayOutputStream outputArray = new ByteArrayOutputStream(1024);

		// Serializamos el objeto y creamos un array de bytes
		try {
			// The value is stored with Java serialization. A value that is not Serializable makes
			// writeObject throw an IOException, which is rethrown as SQLException. A null value
			// serializes normally.
			ObjectOutputStream objectOutput = new ObjectOutputStream(outputArray);

			objectOutput.writeObject(getContextoEJIEParent().get(
					atributoAModificar));

			objectOutput.flush();
			objectOutput.close();

		} catch (IOException ex) {
			trazaExcepciones(ex, "Error en doGuardarDatos() ", null);
			// No se escriben bytes incompletos sobre el atributo guardado
			throw new SQLException(ex.getMessage(), ex);
		}

		if (traza.isTraceActive()) {
			traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"doGuardarDatos() espacio ocupado por la serializacion de "
							+ atributoAModificar + ": "
							+ outputArray.toByteArray().length);
		}

		// Parameters 1 to 4 follow the insert column order and the update set list, so the same
		// binder serves both statements.
		ps.setString(1, getContextoEJIEParent().getTipoContexto());

		ps.setString(2, getContextoEJIEParent().getIdContexto());

		ps.setString(3, atributoAModificar);

		ps.setBytes(4, outputArray.toByteArray());

		// For an update, parameters 5 to 7 fill the where clause with the same type, id and name,
		// so the key columns are rewritten with their own values.
		if (isUpdate) {
			ps.setString(5, getContextoEJIEParent().getTipoContexto());

			ps.setString(6, getContextoEJIEParent().getIdContexto());

			ps.setString(7, atributoAModificar);
		}

	}

	/**
	 * Comparamos el contenido del contexto con los datos almacenados.
	 * 
	 */
	protected boolean doCompararDatos(ResultSet rs) throws SQLException {

		// The current row is read before next(), so the caller must have placed the result set on
		// the first row. The first differing attribute returns false.
		do {

			// A row whose data cannot be read, deserialized or compared is traced and skipped, and
			// it counts as equal.
			try {

				// Obtenemos la informacion del campo blob de la BBDD
				ObjectInputStream objectInput = new ObjectInputStream(rs
						.getBinaryStream(SQL_DATOS_ATRIBUTO));

				// The stored name is trimmed so that padding in the name column does not break the
				// property lookup.
				if (!Q70ContextoUtilidades.compare(getContextoEJIEParent()
						.get(
								rs.getString(SQL_NOMBRE_ATRIBUTO).trim()),
						objectInput.readObject()))
					return false;

			} catch (IllegalArgumentException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (NullPointerException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));

			} catch (ConversionException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));

			} catch (IOException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", null);
			} catch (ClassNotFoundException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", null);
			}

		} while (rs.next());

		return true;
	}

	/**
	 * Recogemos los datos de un resultset <p>
	 * Despues de guardar los datos actualizamos la lista de atributos
	 * modificados
	 * </p>
	 */
	protected boolean doRecogerDatos(ResultSet rs) throws SQLException {

		// Afterwards the modified list keeps only names that had no row in the table, so the next
		// save writes them. Example: the list [a, b, c] with rows a and c leaves [b].
		pasarPropiedadesAListaModificados();

		// Al hacer el recorrido actualizaremos la lista de propiedades
		// modificadas. Los atributos que esten en datos y no en las propiedades
		// del contexto se debe rellenar
		ArrayList listaAtributosSetados = new ArrayList(getContextoEJIEParent()
				.getListaModificados().size());

		// This uses the same cursor rule as doCompararDatos: the first row is read before next()
		// is called.
		do {
			try {

				// Obtenemos la informacion del campo blob de la
				// BBDD
				ObjectInputStream objectInput = new ObjectInputStream(rs
						.getBinaryStream(SQL_DATOS_ATRIBUTO));

				// If deserialization or set() fails, the name is not recorded in
				// listaAtributosSetados, so it stays in the modified list.
				getContextoEJIEParent().set(
						rs.getString(SQL_NOMBRE_ATRIBUTO).trim(),
						objectInput.readObject());

				listaAtributosSetados.add(rs.getString(SQL_NOMBRE_ATRIBUTO)
						.trim());

			} catch (IllegalArgumentException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (NullPointerException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (ConversionException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", rs
						.getString(SQL_NOMBRE_ATRIBUTO));
			} catch (IOException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", null);
			} catch (ClassNotFoundException ex) {
				trazaExcepciones(ex, "Error en doRecogerDatos() ", null);
			}

		} while (rs.next());

		// separamos los que esten en listaAtributosSetados de los que se
		// quedaron
		// en getContextoEJIEParent().getListaModificados
		Collection lista = CollectionUtils.subtract(getContextoEJIEParent()
				.getListaModificados(), listaAtributosSetados);

		// The list is rebuilt in place, so the parent context keeps the same list instance.
		getContextoEJIEParent().getListaModificados().clear();

		getContextoEJIEParent().getListaModificados().addAll(lista);

		return true;
	}

	/**
	 * Setteamos el where para la sentencia select.
	 * <p>
	 * No hay ningun where dinamico pues los nombres de los campos de bd estan
	 * fijos.
	 * </p>
	 * @param ps
	 * @param index
	 * @throws SQLException
	 * @see es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeBD#doSelectKey(java.sql.PreparedStatement,
	 *      int)
	 */
	protected void doSelectKey(PreparedStatement ps, int index)
			throws SQLException {

		// Every valid index binds the same type and id. The index must be below the number of
		// first-level properties, so with none, even index 0 throws.
		if (index >= ((Q70ContextoEJIEDynaClass) getContextoEJIEParent()
				.getDynaClass()).getPropiedadesDePrimerNivel().length)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		ps.setString(1, getContextoEJIEParent().getTipoContexto());
		ps.setString(2, getContextoEJIEParent().getIdContexto());

	}

	/**
	 * Solo hay un update y por tanto vale con pasarle el tipo, id y el
	 * identificador del atributo para rellenar el <i>where </i>.
	 * @param ps
	 * @param index
	 * @see #getUpdateSentence(int)
	 * @see #doSaveContexto()
	 */
	protected void doSaveKey(PreparedStatement ps, int index)
			throws SQLException {

		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		ps.setString(1, getContextoEJIEParent().getTipoContexto());
		ps.setString(2, getContextoEJIEParent().getIdContexto());
		ps.setString(3, atributoAModificar);

	}

	/**
	 * Para el borrado, vale con pasarle el tipo, identificador y el identificar
	 * del atributo
	 * @param ps
	 * @param index
	 * @see #getDeleteSentence(int)
	 * @see #doDeleteContexto()
	 */
	protected void doDeleteKey(PreparedStatement ps, int index)
			throws SQLException {

		// Each index maps to one first-level property, whose name fills parameter 3.
		DynaProperty[] properties = ((Q70ContextoEJIEDynaClass) getContextoEJIEParent()
				.getDynaClass()).getPropiedadesDePrimerNivel();
		if (index >= properties.length)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		ps.setString(1, getContextoEJIEParent().getTipoContexto());
		ps.setString(2, getContextoEJIEParent().getIdContexto());
		ps.setString(3, properties[index].getName());

	}

	/**
	 * Sentencia de busqueda de un atributo concreto del contexto.
	 * 
	 * @see es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeBD#getFindSentence(int)
	 */
	protected String getFindSentence(int index) {

		// Valid indexes are below the number of first-level properties. Each one returns the same
		// lookup of a single row by type, id and attribute name.
		if (isArrayIndexOutOfBoundsException(index))
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		String sentencia = new StringBuffer("select ").append(SQL_TIPO_CONTEXTO)
				.append(", ").append(SQL_ID_CONTEXTO).append(", ")
				.append(SQL_NOMBRE_ATRIBUTO).append(", ").append(
						SQL_DATOS_ATRIBUTO).append(" from ").append(
						getSqlTabla()).append(" where ").append(
						SQL_TIPO_CONTEXTO).append("=? and ").append(
						SQL_ID_CONTEXTO).append("=? and ").append(
						SQL_NOMBRE_ATRIBUTO).append("=?").toString();

		this.setUltimaSenteciaSqlEjecutada(sentencia);
		trazaSenteciaEjecutable(sentencia);
		return sentencia;
	}

	/**
	 * Sentencia select de todos los atributos del contexto.
	 * 
	 * @see #getInsertSentence(int)
	 */
	protected String getSelectSentence(int index) {

		if (isArrayIndexOutOfBoundsException(index))
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		String sentencia = new StringBuffer("select ").append(SQL_TIPO_CONTEXTO)
				.append(", ").append(SQL_ID_CONTEXTO).append(", ")
				.append(SQL_NOMBRE_ATRIBUTO).append(", ").append(
						SQL_DATOS_ATRIBUTO).append(" from ").append(
						getSqlTabla()).append(" where ").append(
						SQL_TIPO_CONTEXTO).append("=? and ").append(
						SQL_ID_CONTEXTO).append("=?").toString();
		this.setUltimaSenteciaSqlEjecutada(sentencia);
		trazaSenteciaEjecutable(sentencia);
		return sentencia;

	}

	/**
	 * Solo una sentencia delete
	 * <p>
	 * Modificar si se ejecutan varios sql
	 * </p>
	 * @param index
	 * @see #doDeleteContexto()
	 */
	protected String getDeleteSentence(int index) {

		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		String sentencia = new StringBuffer("delete from ")
				.append(getSqlTabla()).append(" where ").append(
						SQL_TIPO_CONTEXTO).append("=? and ").append(
						SQL_ID_CONTEXTO).append("=?").toString();
		trazaSenteciaEjecutable(sentencia);

		return sentencia;

	}

	/**
	 * Insercion en base de datos del contexto. Solo hay una sentencia insert.
	 * @param index
	 * @return java.lang.String
	 */
	protected String getInsertSentence(int index) {

		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		// This is a positional insert with no column list. Values bind in the doGuardarDatos order
		// of type, id, attribute and data, and the table's column order must match it.
		String sentencia = new StringBuffer("insert into ").append(
				getSqlTabla()).append(" values (?,?,?,?)").toString();

		this.setUltimaSenteciaSqlEjecutada(sentencia);

		trazaSenteciaEjecutable(sentencia);
		return sentencia;

	}

	/**
	 * Solo hay una sentencia update
	 * @param index
	 * @see #doSaveContexto()
	 */
	protected String getUpdateSentence(int index) {

		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(
					MSG_FIN_LISTA_SENTENCIAS);

		// The key columns are also set, to the same values bound in the where clause, so only the
		// data column actually changes.
		String sentencia = new StringBuffer("update ").append(getSqlTabla())
				.append(" set ").append(SQL_TIPO_CONTEXTO).append("=?, ")
				.append(SQL_ID_CONTEXTO).append("=?, ").append(
						SQL_NOMBRE_ATRIBUTO).append("=?, ").append(
						SQL_DATOS_ATRIBUTO).append("=? where ").append(
						SQL_TIPO_CONTEXTO).append("=? and ").append(
						SQL_ID_CONTEXTO).append("=? and ").append(
						SQL_NOMBRE_ATRIBUTO).append("=?").toString();

		this.setUltimaSenteciaSqlEjecutada(sentencia);
		trazaSenteciaEjecutable(sentencia);
		return sentencia;
	}

	/**
	 * This logs only when tracing is active. A null nombreAtributo leaves the name out of the
	 * message.
	 */
	private void trazaExcepciones(Exception ex, String mensaje,
			String nombreAtributo) {
		if (traza.isTraceActive()) {
			StringBuffer bf = new StringBuffer(mensaje);
			bf.append(ex.getClass());
			bf.append(": ");
			bf.append(ex.getMessage());
			if (nombreAtributo != null) {
				bf.append("...nombreAtributo:");
				bf.append(nombreAtributo);
			}

			traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, bf.toString());
		}
	}

	/**
	 * Returns true for any index at or above the number of first-level properties. With two
	 * properties, 0 and 1 are valid and 2 is out of range.
	 */
	private boolean isArrayIndexOutOfBoundsException(int i) {
		if (i >= ((Q70ContextoEJIEDynaClass) getContextoEJIEParent()
				.getDynaClass()).getPropiedadesDePrimerNivel().length)
			return true;
		else
			return false;

	}
}
