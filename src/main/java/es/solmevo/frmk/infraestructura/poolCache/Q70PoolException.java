/*
 * Framework exception for pool errors, always tagged with the CACHE component id plus the given
 * code, description, action and cause.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

public class Q70PoolException extends Q70FrameworkException {
		
	public Q70PoolException(String codigo, 
					String descripcion, 
					String accion, 
					Throwable raiz )
	{
		super(Q70Constantes.ID_COMPONENTE, codigo, descripcion, accion, raiz);
	}
	
}
