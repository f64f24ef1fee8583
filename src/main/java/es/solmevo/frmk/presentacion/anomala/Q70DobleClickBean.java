package es.solmevo.frmk.presentacion.anomala;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/** 
 * <p>Bean que guarda datos asociados a una petición que se supone que no ha terminado aún.
 * Definida para poder validar el hecho de que efectivamente ésta aún no ha terminado y por
 * lo tanto proceder a la invalidación de la última petición realizada.
 * Esta clase es utilizada internamente por el 
 * <code>Q70GestorDeNavegacionAnomala</code>.
 * </p>
 */
public class Q70DobleClickBean implements Serializable {

	/**
	 * Milliseconds since the epoch of the last registration. It is 0 until setTimestamp() is
	 * called.
	 */
	private long timestamp = 0;
	/**
	 * Response of the request registered for this resource. It is returned by
	 * Q70GestorDeNavegacionAnomala.getDobleClickResponse.
	 */
	private HttpServletResponse response = null;
	
	/**
	 * <p>Crea un nuevo objeto de esta clase.
	 * </p>
	 */
	public Q70DobleClickBean() {
		super();
	}

	/**
	 * <p>Devuelve el HttpServletResponse de la petición.
	 * </p>
	 **/
	public HttpServletResponse getResponse() {
		return response;
	}
	
	/**
	 * <p>Devuelve el timestamp de la petición.
	 * </p>
	 **/
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * <p>Asigna el HttpServletResponse de la última petición.
	 * </p>
	 * @param  response HttpServletResponse a asignar.
	 **/
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * <p>Asigna el timestamp actual a la petición.
	 * </p>
	 **/
	public void setTimestamp() {
		this.timestamp = new Date().getTime();
	}
	
	/**
	 * <p>Devuelve el timestamp actual menos el asignado a la petición.
	 * </p>
	 * @return el timestamp actual menos el asignado a la petición.
	 */
	public long calcularRetardo(){
		// Example: a timestamp of 1000 ms read at 1350 ms gives 350. If the timestamp was never
		// set, the result is the current epoch time.
		return (new Date().getTime() - this.timestamp) ;
	}

}
