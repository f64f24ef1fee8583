/*
 * Wraps a cached value with its store time and last read time; each read refreshes the latter.
 */
package es.solmevo.frmk.infraestructura.poolCache;

public class Q70Cache {

	Object cachedData;
	protected long enCacheDesde;
	protected long ultimoAcceso;
	protected long tiempoVida;

	public Q70Cache(Object data) {
		long now = System.currentTimeMillis();
		this.cachedData = data;
		this.enCacheDesde = now;
		this.ultimoAcceso = now;
	}

	protected Object getCachedData() {
		ultimoAcceso = System.currentTimeMillis();
		return cachedData;
	}

	/**
	 * Expired once idle longer than maxIdleTime or older than maxCacheLife: with 10000 and 20000,
	 * an entry stored at 0 and last read at 8000 is expired at 19000.
	 */
	protected boolean hasExpired (long now, long maxIdleTime, long maxCacheLife) {
		if (((now <= ultimoAcceso + maxIdleTime) && (now <= enCacheDesde + maxCacheLife))) {
			return false;
		}
		return true;
	}
	
}
