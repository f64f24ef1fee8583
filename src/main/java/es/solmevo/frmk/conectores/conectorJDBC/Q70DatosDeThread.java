/*
 * Holds what the connector records for one thread: the thread, its common log data, its connection
 * list and the time the entry was created.
 */
package es.solmevo.frmk.conectores.conectorJDBC;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;

import java.util.Date;
import java.util.List;

public class Q70DatosDeThread {

	private Thread thread;
	private Date horaActivacion;
	private Q70DatosComunes datosComunes;
	private List listaConexiones;
	
	public Q70DatosDeThread (Thread pothread,Q70DatosComunes pdatosComunes,List plistaConexiones){
		this.thread=pothread;
		this.datosComunes=pdatosComunes;
		this.listaConexiones=plistaConexiones;
		// Set at construction, which is the thread's first registration.
		this.horaActivacion=new Date();
	}

	public Thread getThread(){
		return this.thread;
	}
	public Q70DatosComunes getDatosComunes(){
		return this.datosComunes;
	}
	public Date getHoraActivacion(){
		return this.horaActivacion;
	}
	public List getListaConexiones(){
		return this.listaConexiones;
	}
	

}
