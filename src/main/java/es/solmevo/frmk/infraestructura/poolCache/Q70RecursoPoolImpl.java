package es.solmevo.frmk.infraestructura.poolCache;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Clase que representa un Pool de recursos de cualquier tipo que sean
 * poolables. Se ocupa de generar una serie de objetos y administrar estos.
 * 
 */
public class Q70RecursoPoolImpl implements Q70RecursoPool {
	
	/**
	 * Indicador de recursos Maximos no fijados en el constructor.
	 */
	public static final int NO_MAX_RESOURCES = -1;

	/**
	 * Numero maximo de recursos que puede generar el pool.
	 */
	private int maxResources;

	/**
	 * Numero de recursos prestados por el pool.
	 */
	private int checkedOut;

	/**
	 * Tiempo de espera configurado al pedir un recurso al pool.
	 */
	private long timeout;

	/**
	 * Almacen de los objetos del pool.
	 */
	private Vector pooledResources;

	/**
	 * Constructor.
	 * 
	 * @param initialResources
	 *          Numero de recursos iniciales del pool.
	 * @param maxResources
	 *          Numero de recursos maximos del Pool.
	 * @param timeout
	 *          Tiempo de espera.
	 */
	public Q70RecursoPoolImpl(int initialResources, int maxResources, long timeout) {
		// The constructor only checks initialResources; it creates no resources, so the store
		// starts empty and resources appear only through newResource.
		if (initialResources < 0)
			throw new IllegalArgumentException("recursos iniciales debe ser mayor que 0");
		// A cap below the initial count is allowed only when it is NO_MAX_RESOURCES (-1), which
		// removes the cap. For example (5, 3, t) is rejected and (5, -1, t) is accepted.
		if (maxResources < initialResources && maxResources != NO_MAX_RESOURCES)
			throw new IllegalArgumentException("maximo numero de recursos debe ser mayor que el minimo");
		if (timeout < 0)
			throw new IllegalArgumentException("time out debe ser mayor que 0");
		this.maxResources = maxResources;
		pooledResources = new Vector();
		checkedOut = 0;
		this.timeout = timeout;
	}

	/**
	 * Devuelve un recurso al pool para dejarlo libre.
	 * 
	 * @param poolable
	 *          Recurso que hay que liberar.
	 */
	public synchronized void freeResource(Q70RecursoPoolable poolable) {

		// notifyAll wakes every thread waiting in getResource so each one checks the store again.
		// The returned resource goes to the tail of the store.
		pooledResources.addElement(poolable);
		checkedOut--;
		notifyAll();

	}

	/**
	 * Devuelve un recurso disponible si es que hay, en caso contrario devuelve
	 * null.
	 * 
	 * @return el recurso disponible.
	 * @throws Q70PoolException
	 *           Excepcion al obtener un nuevo recurso en el caso de que no exista
	 *           uno disponible.
	 */
	private Q70RecursoPoolable getPooledResource() throws Q70PoolException {
		Q70RecursoPoolable resource = null;
		// Idle resources are reused first-in first-out from the head. A new one is created only
		// when the store is empty and the number lent out is still below the cap. A null return
		// means "nothing yet", and getResource keeps waiting.
		if (pooledResources.size() > 0) {
			// saco el objeto del vector y lo retorno
			resource = (Q70RecursoPoolable) pooledResources.firstElement();
			pooledResources.removeElementAt(0);
		} else if (maxResources == NO_MAX_RESOURCES || checkedOut < maxResources) {
			// no hay objetos disponibles,creo uno si puedo
			resource = newResource();
		}
		return (resource);
	}

	/**
	 * Obtiene un recurso del Pool.
	 * 
	 * @return Recurso del Pool.
	 * @throws Q70PoolException
	 *           Excepcion en el caso de que no exista un recurso disponible.
	 */
	public synchronized Q70RecursoPoolable getResource() throws Q70PoolException {
		Q70RecursoPoolable resource = null;
		long startTime = System.currentTimeMillis();
		long remaining = timeout;

		// se espera mientras no haya recurso y quede tiempo de espera
		while ((resource = getPooledResource()) == null && remaining > 0) {
			try {
				wait(remaining);
			} catch (InterruptedException e) {
			}
			remaining = timeout - (System.currentTimeMillis() - startTime);
		}
		if (resource != null) {
			// checkedOut counts only resources actually handed out, whether reused or newly
			// created.
			checkedOut++;
			return resource;
		}
		Q70PoolException poolExcepcion = new Q70PoolException(this.getClass().getName(),
		    "getResource", "Sobrepasado tiempo espera recurso", new Exception());
		throw poolExcepcion;

		
	}

	/**
	 * Crea un nuevo Recurso.
	 * 
	 * @return Nuevo recurso.
	 * @throws Q70PoolException
	 *           Excepcion lanzada al intentar obtener el recurso.
	 */
	protected Q70RecursoPoolable newResource() throws Q70PoolException {
		return null;
	}

	/**
	 * Libera todos los recursos del Pool.
	 */
	public synchronized void release() {
		// Only idle resources in the store are passed to release(resource); resources that are
		// lent out are not visited, and the store is not emptied.
		Enumeration allResources = pooledResources.elements();
		while (allResources.hasMoreElements()) {
			Q70RecursoPoolable resource = (Q70RecursoPoolable) allResources
			    .nextElement();
			release(resource);
		}
	}

	/**
	 * Libera un recurso concreto del Pool.
	 * 
	 * @param resource
	 *          Recurso a liberar.
	 */
	protected void release(Q70RecursoPoolable resource) {
	}

	/**
	 * Obtiene el tamano del Pool.
	 * 
	 * @return Tamano del Pool.
	 */
	public int size() {
		// Counts idle resources only, not the ones lent out.
		return pooledResources.size();
	}
}
