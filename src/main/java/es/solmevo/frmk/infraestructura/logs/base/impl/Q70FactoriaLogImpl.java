/*
 * Builds a log4j Logger for a given name and wraps it in a Q70LogImpl, using a Q70ConfiguracionLog
 * to choose its level and its one output. getLog resets the root and named loggers, then splits
 * the generic attribute names into the shared globalData field. It then hands off to exactly one
 * configure method based on the DESTINO property: database, date-rolled file, size-rolled file, or
 * console as the fallback. configureBD and getPatternLayoutString read globalData, so getLog must
 * have run first on the same instance. flushAll shuts the whole log4j repository down.
 */
package es.solmevo.frmk.infraestructura.logs.base.impl;

import es.solmevo.frmk.infraestructura.logs.base.Q70ConfiguracionLog;
import es.solmevo.frmk.infraestructura.logs.base.Q70ConstantesLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70LogFactory;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Factoria que permite crear y obtener instancias de logs concretos.
 * 
 */
public class Q70FactoriaLogImpl implements Q70LogFactory{
	/*
	 * Nombres de los atributos genericos.
	 */
	String[] globalData = null;
	
	/**
	 * Leading element of the pattern built by getPatternLayoutString: the date, left-justified and
	 * padded or cut to exactly 25 characters.
	 */
	private final String TIMESTAMP = "%-25.25d{dd/mm/yy hh:mm:ss:SSS}";
	
	/**
	 * Number of rolled backup files kept by the size-based file appender.
	 */
	private final int MAX_BACKUP_INDEX = 5;
	/**
	 * Converts the configured BUFFERSIZE from kilobytes to bytes, e.g. 8 becomes 8192.
	 */
	private final int KBYTE = 1024;
	
	/**
	 * Closes every appender in the log4j repository, which writes out buffered file output. This
	 * affects all loggers, not only those built here.
	 */
	public void flushAll(){
		LogManager.getLoggerRepository().shutdown();
	}
	
	public Q70Log getLog(String nombre, Q70ConfiguracionLog configuracion, Q70GestorDatosComunes gestorDatos){
		// BasicConfigurator attaches a console appender to the root logger, and the next line
		// removes it again, so only the appender added below writes. This is repeated on each
		// call.
		BasicConfigurator.configure();
		LogManager.getRootLogger().removeAllAppenders();
		Logger logger;
		
		// log4j returns the same Logger for the same name, so clearing its appenders stops
		// repeated getLog calls from stacking appenders.
		logger = Logger.getLogger(nombre);
		logger.removeAllAppenders();
		// Keeps events from also reaching the root or parent loggers' appenders.
		logger.setAdditivity(false);
		
		// ACTIVO is upper-cased before comparing, so "si" and "Si" both enable the logger. DEBUG
		// is used because Q70LogImpl logs at debug level, and any other value silences the logger
		// with OFF.
		if (configuracion.getProperty(Q70ConstantesLogs.ACTIVO).toUpperCase().equals(Q70ConstantesLogs.SI)){
			logger.setLevel(Level.DEBUG);		
		}
		else{
			logger.setLevel(Level.OFF);
		}
		
		/*
		 * Obtenemos los nombres de los atributos genericos.
		 */
		String layoutStr;
		StringTokenizer st;
		int countTokens;
		
		// Comma-separated attribute names; tokens are not trimmed. For example, "COD_PAIS,CANAL"
		// gives globalData {"COD_PAIS","CANAL"}.
		layoutStr = configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS);
		
		st = new StringTokenizer(layoutStr,",");
		
		countTokens = st.countTokens();
		// Replaced on each call; this instance field is what configureBD later reads.
		globalData = new String[countTokens];
		
		for (int i=0;i<countTokens;i++){
			globalData[i] = st.nextToken();
			LogLog.debug(globalData[i]);
		}
		
		// DESTINO is matched exactly and case-sensitively; any unrecognised value falls through to
		// console output.
		if (configuracion.getProperty(Q70ConstantesLogs.DESTINO).equals(Q70ConstantesLogs.TARGET_DATABASE))
			configureBD(logger, configuracion, gestorDatos);
		else
			if (configuracion.getProperty(Q70ConstantesLogs.DESTINO).equals(Q70ConstantesLogs.TARGET_DATE_BACKUP_FILE))
				configureDateBackupFile(logger, configuracion, gestorDatos);
			else
				if (configuracion.getProperty(Q70ConstantesLogs.DESTINO).equals(Q70ConstantesLogs.TARGET_SIZE_BACKUP_FILE))
					configureSizeBackupFile(logger, configuracion, gestorDatos);
				else
					configureConsole(logger, configuracion, gestorDatos);

		return new Q70LogImpl(logger);
	}
	
	/**
	 * The JDBC appender receives the table, the data source name, the buffer size and the generic
	 * attribute names to read from the common data.
	 */
	private void configureBD(Logger logger,  Q70ConfiguracionLog configuracion, Q70GestorDatosComunes gestorDatos){
		LogLog.debug("salida a bbdd");
		Q70DataSourceJDBCAppender app = new Q70DataSourceJDBCAppender(gestorDatos);
		
		app.setName("APP D " + logger.getName());
		app.setTable(configuracion.getProperty(Q70ConstantesLogs.TABLA));
		app.setMDCAttributes(globalData);
		app.setDataSourceName(configuracion.getProperty(Q70ConstantesLogs.DATASOURCE));
		// A non-numeric BUFFERSIZE throws NumberFormatException, which is not caught here.
		app.setBufferSize(Integer.parseInt(configuracion.getProperty(Q70ConstantesLogs.BUFFERSIZE)));
		
	    if (app == null) {
	        System.err.println(logger.getName()+": Error al configurar el log en la base de datos.");
	    } else {
	      logger.addAppender(app);
	    }
	}
	
	/**
	 * Date-rolled file whose lines are formatted by Q70MensajeColumnaLayout. The file name and
	 * rollover frequency pattern come from FICHERO and PATRON_FRECUENCIA.
	 */
	private void configureDateBackupFile(Logger logger,  Q70ConfiguracionLog configuracion, Q70GestorDatosComunes gestorDatos){
		LogLog.debug("salida a fichero backup por fecha");
		int bufferSize;
		DailyRollingFileAppender app = null;
		try{
			app = new DailyRollingFileAppender(
	      			new Q70MensajeColumnaLayout(gestorDatos,configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS),configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE)),
        			configuracion.getProperty(Q70ConstantesLogs.FICHERO),configuracion.getProperty(Q70ConstantesLogs.PATRON_FRECUENCIA));
		      		
		    app.setName("APP F " + logger.getName());
			// A value of 0 leaves log4j's default immediate flushing. For example, 4 sets a
			// 4096-byte buffer and turns immediate flushing off, so lines may stay in memory until
			// flushAll.
			bufferSize = Integer.parseInt(configuracion.getProperty(Q70ConstantesLogs.BUFFERSIZE));

			// El tamaño del buffer se indica en KB
			if (bufferSize != 0){
				app.setBufferSize(bufferSize*KBYTE);
				app.setImmediateFlush(false);
			}
			
		}catch(IOException ioe){
			System.err.println(logger.getName()+": Error al crear el fichero de log " +configuracion.getProperty(Q70ConstantesLogs.FICHERO));
		}
		 
	    // app remains null only when the constructor threw IOException; in that case no appender
	    // is attached and the logger has no output.
	    if (app == null) {
	      System.err.println(logger.getName()+": Error al configurar el log para salida a fichero con backup por fechas.");
	    } else {
	      logger.addAppender(app);
	    }
	}
	
	/**
	 * Same as configureDateBackupFile, but the file rolls when it reaches TAMANO_MAXIMO, keeping
	 * MAX_BACKUP_INDEX old files.
	 */
	private void configureSizeBackupFile(Logger logger, Q70ConfiguracionLog configuracion, Q70GestorDatosComunes gestorDatos){
		LogLog.debug("salida a fichero, backup por tamaño");
		int bufferSize;
		RollingFileAppender app = null;
		
		try{
			app = new RollingFileAppender(
	      			new Q70MensajeColumnaLayout(gestorDatos,configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS),configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE)),
							configuracion.getProperty(Q70ConstantesLogs.FICHERO));
		    
			app.setMaxBackupIndex(MAX_BACKUP_INDEX);
			// The size is passed as text, which log4j parses, e.g. "10MB".
			app.setMaxFileSize(configuracion.getProperty(Q70ConstantesLogs.TAMANO_MAXIMO));
			app.setName("APP F " + logger.getName());
			bufferSize = Integer.parseInt(configuracion.getProperty(Q70ConstantesLogs.BUFFERSIZE));
			
			// El tamaño del buffer se indica en KB
			if (bufferSize != 0){
				app.setBufferSize(bufferSize*KBYTE);
				app.setImmediateFlush(false);
			}
			
		}catch(IOException ioe){
			System.err.println(logger.getName()+": Error al crear el fichero de log " +configuracion.getProperty(Q70ConstantesLogs.FICHERO));
		}

	    if (app == null) {
	      System.err.println(logger.getName()+": Error al configurar el log con salida a fichero con backup por tamaño.");
	    } else {
	      logger.addAppender(app);
	    }
	}
	
	/**
	 * Console output uses the column layout with the logger name prefixed, so lines from different
	 * loggers can be told apart.
	 */
	private void configureConsole(Logger logger, Q70ConfiguracionLog configuracion, Q70GestorDatosComunes gestorDatos){
		LogLog.debug("salida a Consola");
        ConsoleAppender app= null;
        
        Q70MensajeColumnaLayout layout = new Q70MensajeColumnaLayout(gestorDatos,configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_GENERICOS),configuracion.getProperty(Q70ConstantesLogs.ATRIBUTOS_MENSAJE));
        layout.addLoggerName(true);
        
        app = new ConsoleAppender(layout);
        
		app.setName("APP C "+ logger.getName());

        if (app == null) {
          System.err.println(logger.getName()+": Error al configurar el log con salida a consola");
        } else {
          logger.addAppender(app);
        }

	}
	
	/**
	 * Example: with globalData {"CANAL"} the result is TIMESTAMP + " %-5.5X{CANAL} - %m %n", each
	 * MDC value in a 5-character field. This throws NullPointerException if getLog has not yet set
	 * globalData.
	 */
	private String getPatternLayoutString(){
		StringBuffer pattern = new StringBuffer(TIMESTAMP);
		
		for (int i=0;i<globalData.length;i++){
			pattern.append(" %-5.5X{");
			pattern.append(globalData[i]);
			pattern.append("} ");
		}
		pattern.append("- %m %n");
		
		return pattern.toString();
	}
	
}
