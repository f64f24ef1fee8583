package q70app.negocio;

/**
 * Home del componente de negocio de la aplicación de ejemplo, publicado en el
 * JNDI de Jetty (WEB-INF/jetty-env.xml) en lugar del contenedor EJB.
 */
public class Q70OperacionesHome {

	/** Crea el componente de negocio. */
	public Q70OperacionesNegocio create() {
		return new Q70Operaciones();
	}
}
