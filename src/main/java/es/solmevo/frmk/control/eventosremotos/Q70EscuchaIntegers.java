/*
 * Writes the body of each received message, cast to Integer, to the internal log. A JMSException
 * raised while reading the body is logged instead of thrown.
 */
package es.solmevo.frmk.control.eventosremotos;

import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.listeners.base.Q70JMSListener;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class Q70EscuchaIntegers implements Q70JMSListener {
	public Q70EscuchaIntegers () {
		
	}
	public void onMessage (ObjectMessage mensaje,String topic) {
		try{
			Q70LogInterno.log("Q70Mensaje recibido: " + ((Integer) mensaje.getObject()));
		} catch (JMSException e){
			Q70LogInterno.log("JMSException: " + e.toString());
		}
	}
	
}
