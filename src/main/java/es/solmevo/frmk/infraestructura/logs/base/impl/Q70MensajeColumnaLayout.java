/*
 * log4j Layout that writes each event as one line of fixed-width columns: the current date, then
 * the global columns, then the message columns. Global column values come from the
 * Q70GestorDatosComunes by name, and message column values come from the event's message, which
 * must be a HashMap. Column lists are parsed once in the constructor from specs like
 * "COD_PAIS(10),CANAL". The private parser shares the fields st and actualToken across nextToken,
 * column and parseColumns. addLoggerName, called after construction, prefixes each line with the
 * logger name.
 */
package es.solmevo.frmk.infraestructura.logs.base.impl;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

 /**
  * Formatea una linea de log compuesta por campos de tamaño fijo
  * 
  */
public class Q70MensajeColumnaLayout extends Layout {

	/**
	 * Width used when a column gives no size or a non-numeric one.
	 */
	private static final int DEFAULT_SIZE = 15;

	private class Columna {
		String nombre;
		int size;
		Columna(String nombre, int size) {
			this.nombre = nombre;
			this.size = size;
		}
	}
	
	/**
	 * The date column width equals the length of the format pattern, which matches the output when
	 * each pattern letter prints one character.
	 */
	private static final int DATE_SIZE = Q70ConstantesLogs.DATE_FORMAT.length();
	
	List globalColumns = new ArrayList();
	List messageColumns = new ArrayList();

	
	// Inicio de las funciones para parsear el layout
	StringTokenizer st;
	/**
	 * Lookahead token left by column(). parseColumns keeps going while it is ","; null means the
	 * input has ended.
	 */
	String actualToken = null;
	boolean addLoggerName = false;
	
	/**
	 * Skips blank tokens so spaces around delimiters are ignored, and returns null once input runs
	 * out.
	 */
	private String nextToken() {
		String nextTk = null;
		while (st.hasMoreTokens()) {
			nextTk = st.nextToken().trim();
			if (!nextTk.equals("")) {
				if (Q70LogInterno.isEnabled()) {
					Q70LogInterno.log("next token: " + nextTk);
				}
				return (nextTk);
			}
		}
		return (null);
	}
	
	/**
	 * Example: tokens CANAL ( 8 ) give Columna(CANAL, 8) and leave the next token in actualToken.
	 * If the closing ")" is missing, the column is dropped, and parsing stops unless the token
	 * that follows is ",".
	 */
	private void column(List columns) {
		int columnSize = DEFAULT_SIZE;
		String columnName = nextToken();
		actualToken = nextToken();
		if (actualToken != null && actualToken.equals("(")) {
			actualToken = nextToken();
			try {
				columnSize = Integer.parseInt(actualToken);
			} catch (NumberFormatException nfe) {
				if (Q70LogInterno.isEnabled()) {
					Q70LogInterno.log(actualToken + " no es un número");
				}
				columnSize = DEFAULT_SIZE;
			}
			actualToken = nextToken();
			if (actualToken != null && actualToken.equals(")") ) {
				columns.add(new Columna(columnName,columnSize));
				if (Q70LogInterno.isEnabled()) {
					Q70LogInterno.log("columna: " + columnName + " tamaño: "+ columnSize);
				}
				actualToken = nextToken();
			}
		} else {
			// With no parentheses, the token already read stays in actualToken as the lookahead.
			columns.add(new Columna(columnName,DEFAULT_SIZE));
			if (Q70LogInterno.isEnabled()) {
				Q70LogInterno.log("columna: " + columnName + " tamaño: "+ DEFAULT_SIZE);
			}
		}
	}
	
	/**
	 * Example: "COD_PAIS(10),CANAL" gives [COD_PAIS/10, CANAL/15]. Null or blank input adds
	 * nothing, and an unexpected token stops parsing but keeps the columns already added.
	 */
	private void parseColumns(String columnsStr, List columns) {

		// Tokenizar la expresion
		if (columnsStr == null || columnsStr.trim().equals("")) {
			return;
		}
		
		// returnDelims is true, so ",", "(" and ")" come back as their own tokens.
		st = new StringTokenizer(columnsStr,",()", true);
		if (st.hasMoreTokens()) {
			column(columns);
		} else {
			return;
		}
		
		while (actualToken != null) {
			if (actualToken.equals(",")) {
				column(columns);
			} else {
				if (Q70LogInterno.isEnabled()) {
					Q70LogInterno.log("Error en la expresion de columnas");
				}
				return;
			}
		}
	}
	
	Q70GestorDatosComunes commonDataManager = null;


	/**
	 * Each parseColumns call creates its own tokenizer, so parsing one list does not disturb the
	 * other.
	 */
	public Q70MensajeColumnaLayout(Q70GestorDatosComunes commonDataManager, String globalColumns, String messageColumns) {
		super();
		this.commonDataManager = commonDataManager;
		this.parseColumns(globalColumns,this.globalColumns);
		this.parseColumns(messageColumns,this.messageColumns);
	}

	
	private String addSpaces(int n){
		StringBuffer str = new StringBuffer();
		for (int i=0;i<n;i++){
			str.append(" ");
		}
		return (str.toString());
	}
	
	/**
	 * Examples: "ABCDEF" with size 4 gives "ABCD"; "AB" with size 4 gives "AB  "; null with size 3
	 * gives three spaces. Size 0 returns the content unchanged.
	 */
	private String getFormattedColumn(String content, int size) {
		int length;
		String newStr = null;
		
		if (size == 0) {
			return (content);
		}
		
		if (content == null) {
			newStr = addSpaces(size);
		} else {
			length = content.length();
			if (length > size) {
					newStr = content.substring(0,size);
			} else {
				if (length == size) {
					newStr = content;
				} else {
					newStr = content + addSpaces(size - length);
				}
			}
		}
		if (Q70LogInterno.isEnabled()) {
			Q70LogInterno.log("columna formateada:/" + newStr + "/");
		}
		
		return (newStr);
	}
	
	// Public layout functions
	public String format(LoggingEvent ev) {
		
		// The cast throws ClassCastException unless the Map passed to Q70Log.log is a HashMap.
		HashMap messageData = (HashMap) ev.getMessage();
		StringBuffer formated = new StringBuffer();
		Columna column;

		// Prefijamos la linea con el nombre del logger si se ha solicitado
		if(addLoggerName)
			formated.append(ev.getLoggerName()+": ");
		
		// Formats the time at which format runs, not the event's own timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat(Q70ConstantesLogs.DATE_FORMAT);
		formated.append(this.getFormattedColumn(sdf.format(new Date()),DATE_SIZE));
		
		formated.append(" ");
		
		if(Q70LogInterno.isEnabled()){
			Q70LogInterno.log("formated String :"+formated);
		}

		for (int i = 0; i < globalColumns.size(); i++) {
			column = (Columna) globalColumns.get(i);
			// Values are looked up by column name in the common data manager, for the thread
			// running format.
			formated.append(this.getFormattedColumn(commonDataManager.getProperty(column.nombre),column.size));
			if(Q70LogInterno.isEnabled()){
				Q70LogInterno.log("formated String :"+formated);
			}
			formated.append(" ");
		}
		
		for (int i = 0; i < messageColumns.size(); i++) {
			column = (Columna) messageColumns.get(i);
			// A key missing from the message map becomes a blank column of the given width.
			formated.append(this.getFormattedColumn((String) messageData.get(column.nombre),column.size));
			if(Q70LogInterno.isEnabled()){
				Q70LogInterno.log("formated String :"+formated);
			}
			formated.append(" ");
		}
		// Each column, including the last, is followed by one space before the newline.
		formated.append("\n");		
		return (formated.toString());
	}
	
	/**
	 * Returning true tells appenders this layout does not print throwables, so they write any
	 * stack trace themselves.
	 */
	public boolean ignoresThrowable() {
		return (true);
	}
	
	/**
	 * There are no options to apply, because columns are parsed in the constructor.
	 */
	public void activateOptions() {
	}

	/**
	 * Indica si se debe prefijar el mensaje logado con el nombre del logger
	 *  
	 * @param addLoggerName
	 */
	public void addLoggerName (boolean addLoggerName) {
		// Only format calls made after this one see the change.
		this.addLoggerName=addLoggerName;
	}
	
}
