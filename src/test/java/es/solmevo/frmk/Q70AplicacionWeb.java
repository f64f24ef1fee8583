package es.solmevo.frmk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Aplicación web de ejemplo arrancada en Jetty una vez para todas las
 * pruebas, en 127.0.0.1 y un puerto libre, y un navegador con sus cookies.
 * Las clases del framework se cargan del class path de las pruebas, así que
 * las pruebas ven los mismos componentes que la aplicación.
 */
public class Q70AplicacionWeb {

	private static Server servidor;
	private static WebAppContext contexto;
	private static String base;

	/**
	 * Arranca la aplicación si no lo está y deja el cargador de clases de la
	 * aplicación en el hilo actual (los componentes buscan su contexto de
	 * servlet por él). Devuelve la URL base.
	 */
	public static synchronized String arrancar() throws Exception {
		if (servidor == null) {
			// Port 0 lets the system pick a free port. The port actually bound is read from the
			// connector after start() and put into base.
			servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
			contexto = new WebAppContext("src/main/webapp", "/q70");
			// Las páginas propias de las pruebas (src/test/webapp) se sirven junto a las de la aplicación
			contexto.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
			// The application's classes are looked up in the test class path first. Framework
			// singletons are then the same instances the tests read directly.
			contexto.setParentLoaderPriority(true);
			// Jars on the container class path are scanned for web resources only when their path
			// matches this pattern, here the Struts jars.
			contexto.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
			// Env and Plus come after Fragment so that java:comp/env lookups work, such as the
			// data source read in the tests. Annotation must run before JettyWebXml.
			Configuration.ClassList.setServerDefault(servidor)
				.addAfter(FragmentConfiguration.class.getName(), EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
			Configuration.ClassList.setServerDefault(servidor)
				.addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
			servidor.setHandler(contexto);
			servidor.start();
			// Al parar la aplicación sus sesiones terminan (y se dan de baja en el framework)
			contexto.getSessionHandler().getSessionCache().setInvalidateOnShutdown(true);
			base = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort() + "/q70";
		}
		// This runs on every call, not only the first, so any thread that calls arrancar() gets
		// the application's loader.
		Thread.currentThread().setContextClassLoader(contexto.getClassLoader());
		return base;
	}

	/** Contexto de la aplicación (para pararla en la prueba de arranque). */
	public static WebAppContext getContexto() {
		return contexto;
	}

	/** Cookies de un usuario. */
	private final CookieManager cookies = new CookieManager();

	/** Idioma que pide el navegador (Accept-Language), o null. */
	public String idioma;

	public int estado;
	public String cuerpo;
	public String destino;

	/** Añade una cookie al navegador. */
	public void cookie(String nombre, String valor) throws Exception {
		HttpCookie cookie = new HttpCookie(nombre, valor);
		cookie.setPath("/");
		// Version 0 sends the plain "name=value" form, without the quoted attributes a version 1
		// cookie adds.
		cookie.setVersion(0);
		// Stored under the base URI with path "/", so every later request to the application
		// carries it.
		cookies.getCookieStore().add(new URI(arrancar()), cookie);
	}

	/** GET de una ruta de la aplicación; devuelve el cuerpo. */
	public String get(String ruta) throws Exception {
		return peticion(ruta, null);
	}

	/** POST de un formulario (campos ya codificados); devuelve el cuerpo. */
	public String post(String ruta, String campos) throws Exception {
		return peticion(ruta, campos);
	}

	private String peticion(String ruta, String campos) throws Exception {
		// Full addresses, such as a Location read back from destino, are used as given. Anything
		// else is relative to the base.
		URI uri = new URI(ruta.startsWith("http") ? ruta : arrancar() + ruta);
		HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
		// Redirects are not followed, so a test can check the 302 status and its Location in
		// destino.
		con.setInstanceFollowRedirects(false);
		Map cabeceras = cookies.get(uri, Collections.EMPTY_MAP);
		for (Iterator it = cabeceras.keySet().iterator(); it.hasNext();) {
			String nombre = (String) it.next();
			for (Iterator v = ((List) cabeceras.get(nombre)).iterator(); v.hasNext();) {
				con.addRequestProperty(nombre, (String) v.next());
			}
		}
		if (idioma != null) {
			con.setRequestProperty("Accept-Language", idioma);
		}
		if (campos != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(campos.getBytes("UTF-8"));
			out.close();
		}
		// This sends the request, after any POST body has been written, and waits for the status.
		estado = con.getResponseCode();
		// Cookies set by the response, such as the session, are kept for this user's next
		// requests.
		cookies.put(uri, con.getHeaderFields());
		destino = con.getHeaderField("Location");
		// Bodies of 4xx and 5xx answers are only on the error stream, which may be null. The loop
		// then reads nothing and the body is empty.
		InputStream in = estado < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			datos.write(buffer, 0, n);
		}
		String texto = datos.toString("UTF-8");
		cuerpo = texto;
		return texto;
	}
}
