/*
 * Cache defaults in milliseconds: 20000 lifetime, 10000 idle limit and 5000 cleanup period; the
 * size is 5 entries, and CACHE tags traces.
 */
package es.solmevo.frmk.infraestructura.poolCache;

public class Q70Constantes {
	
	protected static final long TIEMPO_DE_VIDA = 1000*20;
	protected static final long TIEMPO_DE_ACCESO = 1000*10;
	protected static final int TAMANO = 5;
	protected static final long INTERVALO_DE_TIEMPO = 1000*5;
		
	public static final String ID_COMPONENTE="CACHE";
	
}
