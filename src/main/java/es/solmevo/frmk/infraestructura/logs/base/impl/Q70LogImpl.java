package es.solmevo.frmk.infraestructura.logs.base.impl;

import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70Log;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Log concreto, que publica los mensajes en las diferentes fuentes de salida (ficheros, bd, consola, etc)
 * 
 */
public class Q70LogImpl implements Q70Log{
	Logger logger;
	/**
	 * Constructor a partir del logger de log4j que publica los mensajes.
	 */
	protected Q70LogImpl(Logger logger){
		this.logger = logger;
	}
	
	public void log(Map data){
		try{
			// Only emitted at DEBUG level, which the factory sets only when ACTIVO is SI. The
			// column layout expects this Map to be a HashMap.
			logger.debug(data);
		}
		catch (NullPointerException e){
			if (Q70LogInterno.isEnabled()){
				e.printStackTrace();
			}
		}
	}
	
	public boolean isEnabled(){
		return logger.isDebugEnabled();
	}
	
}
