/*
 * Session attribute that ties a user's contexts to the life of the HTTP session. When the
 * container binds it, it captures the session's "contexto" attribute and registers the user
 * session with Q70SesionDatos. When unbound, it unregisters the session and, if a context was
 * captured, invalidates the contexts derived from it. The "contexto" attribute must therefore be
 * set before this object is bound, or invalidation is skipped on unbind.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

@SuppressWarnings({
	"nls"
})
public class Q70HttpSesionEscuchador implements Serializable, HttpSessionBindingListener{

	private static Q70Traza traza=Q70Traza.getSingleton();
	private final static String ID_COMPONENTE="HTTPSESIONESCUCHADOR";

	
	// Captured at bind time and reused at unbind rather than read from the session again.
	private Object contextoSession;
	
	public void valueBound(HttpSessionBindingEvent event){
		
		contextoSession=event.getSession().getAttribute("contexto");
		if(traza.isTraceActive()){
			traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"<<<<< valueBound, mensaje:"+getMensaje(event));
			this.trazaContextoSesion("<<<<< valueBound, ", contextoSession);
		}
		
		Q70SesionDatos.getSingleton().addContextoSesionUsuario(event.getSession());
	}
	
	public void valueUnbound(HttpSessionBindingEvent event){
		if(traza.isTraceActive()){
			traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,">>>>> valueUnbound, mensaje:"+getMensaje(event));
			this.trazaContextoSesion(">>>>> valueUnbound, ", contextoSession);
		}
		
		Q70SesionDatos.getSingleton().removeContextoSesionUsuario(event.getSession());	
	
		if(contextoSession==null){
			if(traza.isTraceActive())
				traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,"<<<<< valueUnbound: Objecto de contexto en sesion NULO");
			return;
		}
		
		// The captured object must be a Q70ContextoJerarquicoEJIE; any other type fails the cast.
		Q70SesionDatos.getSingleton().invalidateContextosDeSesion((Q70ContextoJerarquicoEJIE) contextoSession);
		
		if(traza.isTraceActive())
			traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,">>>>> valueUnbound acabado correctamente");
	}

	// Called only while tracing is active. Both lookups are cast to Q70ContextoSesionUsuario, so
	// the SESIONUSUARIO and GRUPOAPLICACIONES contexts must be of that class; a null lookup is
	// simply not logged.
	private void trazaContextoSesion(String mensaje, Object contexto){
		if(contexto!=null){
			Q70ContextoEJIE contextoSesion=(Q70ContextoEJIE) contexto;
			Q70ContextoSesionUsuario contextoSesionUsu=(Q70ContextoSesionUsuario) Q70SesionDatos.getSingleton().getContexto(contextoSesion, "SESIONUSUARIO");
			if(contextoSesionUsu!=null)
				traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,	mensaje+
						"contexto Usuario   :'"+contextoSesionUsu.getTipoContexto()+"','"+contextoSesionUsu.getIdContexto()+"'");
			
			
			Q70ContextoSesionUsuario contextoGrupoApp=(Q70ContextoSesionUsuario) Q70SesionDatos.getSingleton().getContexto(contextoSesion, "GRUPOAPLICACIONES");
			if(contextoGrupoApp!=null)
				traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,	mensaje+
						"contexto GrupoAplic:'"+contextoGrupoApp.getTipoContexto()+"','"+contextoGrupoApp.getIdContexto()+"'");
		}else{
			traza.trace(ID_COMPONENTE,Q70TraceLevel.DEBUG,	mensaje+"contexto de sesion NULO.");
		}
	}
	
	// Builds text of the form 'id',clase del evento:'class ...' from the session id and the class
	// of the event source.
	private String getMensaje(HttpSessionEvent e){
		StringBuffer mensaje=new StringBuffer();
		mensaje.append("'").append(e.getSession().getId()).append("'");
		mensaje.append(",").append("clase del evento:'").append(e.getSource().getClass()).append("'");
		
		
		return mensaje.toString();
	}
}
