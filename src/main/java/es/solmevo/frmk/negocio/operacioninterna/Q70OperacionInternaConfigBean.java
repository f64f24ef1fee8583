/*
 * Plain holder for one internal operation's configuration: its id and implementing class, the
 * function name and method to invoke, the input and output mapping names, an error key, and the
 * initial-context factory and provider URL. The configurator fills it from property callbacks. The
 * factory attaches it to the operation it creates, and processOI reads it on each call.
 */
package es.solmevo.frmk.negocio.operacioninterna;

/**
 * Clase Q70OperacionInternaConfigBean.java
 * 
 */

public class Q70OperacionInternaConfigBean {

	/** Constructor por defecto */
	public Q70OperacionInternaConfigBean() {
		super();
	}

	/**
	 * Propiedades Entidad <b>OperacionInterna</b>
	 */
	private String oiId = null;
	

	/**
	 * Propiedades Entidad <b>Q70OperacionInterna</b>
	 */
	private String oiClase = null;

	/**
	 * Propiedades Entidad <b>FuncionInvocada</b>
	 */
	private String fiNombre = null;
	private String fiMetodo = null;
	/**
	 * Name of the mapping from the context to the invocation data. When null or blank,
	 * Q70OperacionInterna skips the input mapping.
	 */
	private String fiMapaInvocacion = null;
	/**
	 * Name of the mapping from the invocation result back to the context. When null or blank, the
	 * output mapping is skipped.
	 */
	private String fiMapaRetorno = null;
	/**
	 * Key of the error that processOI records under OI_ERROR when it catches an exception.
	 */
	private String oiErrorKey = null;
	/**
	 * This value and the provider URL are passed with the function name and method to
	 * Q70AdaptadorInvocacion.invokeFunction. Each field stays null until its property is read.
	 */
	private String fiInitialContextFactory = null;
	private String fiProviderURL = null;

	
	public String getFiMapaInvocacion() {

		return fiMapaInvocacion;
	}

	public String getFiMapaRetorno() {

		return fiMapaRetorno;
	}

	public String getFiMetodo() {

		return fiMetodo;
	}

	public String getFiNombre() {

		return fiNombre;
	}

	public String getOiClase() {

		return oiClase;
	}

	public String getOiErrorKey() {

		return oiErrorKey;
	}

	public String getFiInitialContextFactory (){
		return fiInitialContextFactory;
	}

	public String getFiProviderURL (){
		return fiProviderURL;
	}

	
	public String getOiId (){
		return oiId;
	}
	
	public void setFiMapaInvocacion(String fiMapaInvocacion) {

		this.fiMapaInvocacion = fiMapaInvocacion;
	}

	public void setFiMapaRetorno(String fiMapaRetorno) {

		this.fiMapaRetorno = fiMapaRetorno;
	}

	public void setFiMetodo(String fiMetodo) {

		this.fiMetodo = fiMetodo;
	}

	public void setFiNombre(String fiNombre) {

		this.fiNombre = fiNombre;
	}

	public void setOiClase(String oiClase) {

		this.oiClase = oiClase;
	}

	public void setOiErrorKey(String oiErrorKey) {

		this.oiErrorKey = oiErrorKey;
	}

	public void setOiId(String oiId) {

		this.oiId = oiId;
	}
	
	public void setFiInitialContextFactory (String fiInitialContextFactory){
		this.fiInitialContextFactory = fiInitialContextFactory;
	}
	
	public void setFiProviderURL (String fiProviderURL){
		this.fiProviderURL = fiProviderURL;
	}
	
}
