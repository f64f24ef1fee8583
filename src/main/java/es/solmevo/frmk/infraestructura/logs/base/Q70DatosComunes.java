/*
 * Carries the ten values common to all logs as plain String fields with a getter and setter each:
 * application, country, channel, entity, user, session, and operation and page codes and numbers.
 * Every field starts as null, and each setter stores whatever it is given, null included, with no
 * checks.
 */
package es.solmevo.frmk.infraestructura.logs.base;

/**
 * @desc  Esta clase se usa para encapsular los datos comunes de todos los log.
 */

public class Q70DatosComunes {
		
	/**
	 * These ten fields match the ten columns of GENERIC_COLUMNS_NAVEGACION, from APLICACION to
	 * NUM_PAGINA. Nothing here enforces those column sizes, such as the two characters given for
	 * COD_PAIS.
	 */
	private String codigoPais;
	private String canal;
	private String codigoEntidad;
	private String idUsuario;
	private String idSesion;
	private String codigoOperacion;
	private String numeroOperacion;
	private String codigoPagina;
	private String numeroPagina;
	private String aplicacion;
	public String getCanal() {
		return canal;
	}
	public String getCodigoEntidad() {
		return codigoEntidad;
	}
	public String getCodigoOperacion() {
		return codigoOperacion;
	}
	public String getCodigoPagina() {
		return codigoPagina;
	}
	public String getCodigoPais() {
		return codigoPais;
	}
	public String getIdSesion() {
		return idSesion;
	}
	public String getIdUsuario() {
		return idUsuario;
	}
	public String getNumeroOperacion() {
		return numeroOperacion;
	}
	public String getNumeroPagina() {
		return numeroPagina;
	}
	public String getAplicacion() {
		return aplicacion;
	}
	public void setCanal(String canal) {
		this.canal = canal;
	}
	public void setCodigoEntidad(String codigoEntidad) {
		this.codigoEntidad = codigoEntidad;
	}
	public void setCodigoOperacion(String codigoOperacion) {
		this.codigoOperacion = codigoOperacion;
	}
	public void setCodigoPagina(String codigoPagina) {
		this.codigoPagina = codigoPagina;
	}
	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}
	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}
	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
	public void setNumeroOperacion(String numeroOperacion) {
		this.numeroOperacion = numeroOperacion;
	}
	public void setNumeroPagina(String numeroPagina) {
		this.numeroPagina = numeroPagina;
	}
	public void setAplicacion(String aplicacion) {
		this.aplicacion = aplicacion;
	}
	
	

	
	
}
