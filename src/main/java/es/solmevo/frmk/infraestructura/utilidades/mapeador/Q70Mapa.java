package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

/**
 * Esta interfaz declaran los m&eacute;todos que las clases tipo Q70MapaXXXX han de declarar.
 */
public interface Q70Mapa {
	
	/**
	 * M&eacute;todo que realiza la transferencia real del contexto origen al estado final.
	 * @param objContextoOrigen 
	 * @param objContextoDestino 
	 * @throws Q70UtilidadesExcepcion 
	 */
   public void makeMap(Object objContextoOrigen, Object objContextoDestino) throws Q70UtilidadesExcepcion;
}
