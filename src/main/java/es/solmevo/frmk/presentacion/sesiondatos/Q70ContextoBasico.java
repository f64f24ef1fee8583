/*
 * Holds a context's first-level attributes in a commons-beanutils BasicDynaBean, keyed by a
 * context type and identifier. Reads go through the security handler's isConsultable check. Writes
 * go through isModificable and then the persistence handler's isMantenible, and they reach the
 * notifyChanges hook only when the stored value actually changes. A read of a name that is not
 * declared, or that the bean rejects, falls back to the attributes whose type implements
 * Q70InformacionSeguridadInterface. Both handlers are transient, so after readExternal they are
 * rebuilt from field initializers and lazy creation.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadInterface;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70ManejadorPersistenciaContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeDynaBean;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaMalInicializadaException;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70ContextoUtilidades;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

public class Q70ContextoBasico 
    implements Q70ContextoJerarquicoEJIE, Externalizable
{
  private static final long serialVersionUID = 7589504504162055833L;
  
  /**
   * Shared trace singleton, used for the serialization messages and for logging failures to create
   * the default persistence handler.
   */
  protected static Q70Traza traza = Q70Traza.getSingleton();
  /**
   * Component identifier passed both to the trace and as the first argument of every context
   * exception thrown here.
   */
  protected static final String ID_COMPONENTE = "CONTEXTO"; 

  /** 
   * Contexto basico JavaBean
   */
  private DynaBean contextoDynaBean;
  
  /** 
   * Tipo de Contexto (clave)
   */
  private String tipoContexto;
  
  /** 
   * Identificador de Contexto (clave)
   */
  private String idContexto;

  /** 
   * Contexto basico para el manejo de la seguridad
   */  
  protected transient Q70ManejadorSeguridadContextoEJIE manejadorSeguridad = new Q70SeguridadNulaContextoEJIE();
  
  /**
   * Fallback handler built lazily by getManejadorPersistencia when no explicit handler is set.
   * Being transient, it is rebuilt on first use after deserialization.
   */
  private transient Q70ManejadorPersistenciaContextoEJIE defaultManejadorPersistencia;
  /**
   * Explicit handler from the four-argument constructor or setManejadorPersistencia. When it is
   * non-null it takes precedence over the default one.
   */
  private transient Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia;
  /**
   * Names of first-level properties whose declared type is assignable to
   * Q70InformacionSeguridadInterface, in the order they were added. It stays null until the first
   * match and, unlike the handlers, it is serialized.
   */
  private List listaAtributosInformacionSeguridadInterface;

  /**
   * Public no-argument constructor, which Externalizable requires before readExternal can run. It
   * leaves the bean null, so getContextoDynaClass returns null until a bean is set.
   */
  public Q70ContextoBasico()
  {
  }
  
  /**
   * Wraps an empty bean of the given class. Type and identifier stay null, as does the explicit
   * persistence handler.
   */
  public Q70ContextoBasico(DynaClass dynaClass){

    setContextoDynaBean(new BasicDynaBean(dynaClass));
  }

  /**
   * Copies each value of the given bean into a fresh BasicDynaBean built on this class's own dyna
   * class, and records any security-information attributes. Values are copied straight into the
   * bean, so no security, isMantenible or notification checks run during construction.
   */
  public Q70ContextoBasico(DynaBean dynaBean, Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia, String tipoContexto, String idContexto)
  {
    this.tipoContexto = tipoContexto;
    this.idContexto = idContexto;
    this.manejadorPersistencia = manejadorPersistencia;
    setContextoDynaBean(new BasicDynaBean(getDynaClassInstance(dynaBean)));
    DynaProperty[] dynaProperties = dynaBean.getDynaClass().getDynaProperties();
    // Walks the properties from last to first, so security-information names are listed in reverse
    // declaration order.
    for (int i = dynaProperties.length-1; 0 <= i; i--) {
      String nombrePropiedadDePrimerNivel = dynaProperties[i].getName();
      Object datos = dynaBean.get(nombrePropiedadDePrimerNivel);
      getContextoDynaBean().set(nombrePropiedadDePrimerNivel, datos);
      doAddToInformacionSeguridad(dynaProperties[i], nombrePropiedadDePrimerNivel);
    }
    // Runs after the copy loop, so a default Q70PersistenciaDesdeDynaBean, created when the passed
    // handler is null, is built over the already filled bean.
    getManejadorPersistencia().setContextoEJIEParent(this);
  }

  /**
   * Overridable factory. Passing the runtime class lets subclasses obtain a class-specific
   * Q70ContextoEJIEDynaClass. Only the property definitions are taken from the source bean, not
   * its values.
   */
  protected DynaClass getDynaClassInstance(DynaBean dynaBean) {
    return new Q70ContextoEJIEDynaClass(null, this.getClass(), dynaBean.getDynaClass().getDynaProperties(), null);
  }

  protected void setContextoDynaBean(DynaBean contextoDynaBean)
  {
    this.contextoDynaBean = contextoDynaBean;
  }
  protected DynaBean getContextoDynaBean()
  {
    return this.contextoDynaBean;
  }
  

  /**
   * Hierarchy operations have no effect in this basic context: the setter and the add/remove
   * methods do nothing, and the getters return null.
   */
  public void setContextoLista(List contextoLista) {
  }

  public List getContextoLista() {
    return null;
  } 
  

  public void removeContextoSesion(Q70ContextoJerarquicoEJIE contextoSesion) {
  }

  public void addContextoSesion(Q70ContextoJerarquicoEJIE contextoSesion) {
  }
  
  public Q70ContextoJerarquicoEJIE getContextoSesion(int index) {
    return null;
  }

  /**
   * Compares the argument against tipoContexto, not idContexto. It returns this context on a match
   * and null otherwise.
   */
  public Q70ContextoJerarquicoEJIE getContextoSesion(String idContexto) {
    if (getTipoContexto().equals(idContexto)) {
      return this;
    } else {
      return null;
    }
  }
  
  public String getTipoContexto() {
    return this.tipoContexto;
  }

  
  /**
   * Unlike the getters, this check does not consult the security handler. An undeclared name
   * throws IllegalArgumentException with the context keys in the message.
   */
  public boolean contains(String nombrePropiedadDePrimerNivel,
                          String clave)
  {
    if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
      return getContextoDynaBean().contains(nombrePropiedadDePrimerNivel, clave);
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
  }

  /**
   * Routes through get0, which adds the fallback to security-information attributes when the name
   * is not a declared property.
   */
  public Object get(String nombrePropiedad)
  {
    return get0(nombrePropiedad);
  }
  
  /**
   * Checks run in a fixed order: a null name, then an undeclared name (both
   * IllegalArgumentException), then missing read permission
   * (Q70ContextoEJIENoConsultableException). Only then is the indexed value read.
   */
  public Object get(String nombrePropiedadDePrimerNivel, int indice)
  {
    Object resultado = null;

    if (nombrePropiedadDePrimerNivel != null) {
      //Se comprueba antes la visibilidad del dato
      if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
        if (this.manejadorSeguridad.isConsultable(nombrePropiedadDePrimerNivel) ) {
          resultado = getContextoDynaBean().get(nombrePropiedadDePrimerNivel, indice);
        } else {
          throw new Q70ContextoEJIENoConsultableException(
              ID_COMPONENTE
              ,this.getClass().toString()
              ,"get(String arg0, int arg1)"
              ,"Usuario sin permiso para consultar este dato:'" + nombrePropiedadDePrimerNivel + "[" + indice + "]'"
              ,null);          
        }
      } else {
        throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
      }
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
    return resultado;
  }

  /**
   * Same sequence of checks as the indexed getter, but it reads a mapped value by key, and the
   * message shows the key in parentheses.
   */
  public Object get(String nombrePropiedadDePrimerNivel, String clave)
  {
    Object resultado = null;

    if (nombrePropiedadDePrimerNivel != null) {
      //Se comprueba antes la visibilidad del dato
      if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
        if (this.manejadorSeguridad.isConsultable(nombrePropiedadDePrimerNivel) ) {
          resultado = getContextoDynaBean().get(nombrePropiedadDePrimerNivel, clave);
        } else {
          throw new Q70ContextoEJIENoConsultableException(
              ID_COMPONENTE
              ,this.getClass().toString()
              ,"get(String arg0, String arg1)"
              ,"Usuario sin permiso para consultar este dato:'" + nombrePropiedadDePrimerNivel + "(" + clave + ")" + "'"
              ,null);         
          }
      } else {
        throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
      }
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
    return resultado;
  }

  /**
   * For a declared, consultable name, it returns the bean value directly. If the name is
   * undeclared, or the bean throws IllegalArgumentException, control falls through to the
   * security-information lookup. Example: if "usuario" is undeclared and attribute "seg" holds an
   * object whose getSessionSecurityInf("usuario") returns [x], the result is x.
   */
  private Object get0(String nombrePropiedadDePrimerNivel)
  {
    Object resultado = null;
      if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
        try {
          //Se comprueba antes la visibilidad del dato
          if (this.manejadorSeguridad.isConsultable(nombrePropiedadDePrimerNivel) ) {
            resultado = getContextoDynaBean().get(nombrePropiedadDePrimerNivel);
          } else {
            throw new Q70ContextoEJIENoConsultableException(
                ID_COMPONENTE
                ,this.getClass().toString()
                ,"get(String arg0)"
                ,"Usuario sin permiso para consultar este dato:'" + nombrePropiedadDePrimerNivel + "'"
                ,null);         
          }
          return resultado;
        } catch (IllegalArgumentException e) {
        }
      }
    return getInformacionSeguridadInterface(nombrePropiedadDePrimerNivel);
  }

  /**
   * Reads each listed attribute through get and asks it for the requested name. The first
   * non-empty list wins, and its element 0 is returned. A Q70SeguridadException on one attribute
   * skips to the next. If nothing matches, the result is IllegalArgumentException.
   */
  private Object getInformacionSeguridadInterface(String nombrePropiedadDePrimerNivel) {
    if (listaAtributosInformacionSeguridadInterface != null) {
      Iterator i = this.listaAtributosInformacionSeguridadInterface.iterator();
      while (i.hasNext()) {
        String nombrePropiedadDePrimerNivelInformacionSeguridadInterface = (String)i.next();
        try {
          Object informacionSeguridadInterface = get(nombrePropiedadDePrimerNivelInformacionSeguridadInterface);
          if (informacionSeguridadInterface != null) {
            Object valor = ((Q70InformacionSeguridadInterface)informacionSeguridadInterface).getSessionSecurityInf(nombrePropiedadDePrimerNivel);
            if (valor != null && ((List)valor).size() != 0) {
              return ((List)valor).get(0);
            }
          }
        } catch (Q70SeguridadException e) {
        }
      }
    }
    throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
  }

  /**
   * Exposes the bean's own DynaClass, which is null while no bean is set.
   */
  public DynaClass getDynaClass()
  {
    return getContextoDynaClass();
  }

  /**
   * Checks run in order: declared, modifiable, key present, maintainable. A missing key returns
   * silently without checking isMantenible. After removal, notifyChanges receives the whole mapped
   * value as read back through get.
   */
  public void remove(String nombrePropiedadDePrimerNivel,
                     String clave)
  {
    if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
      //Se comprueba antes la modificabilidad del dato
      if (this.manejadorSeguridad.isModificable(nombrePropiedadDePrimerNivel) ) {
        if (getContextoDynaBean().contains(nombrePropiedadDePrimerNivel, clave) ) {
          if (isMantenible()) {
            getContextoDynaBean().remove(nombrePropiedadDePrimerNivel, clave);
            notifyChanges(nombrePropiedadDePrimerNivel, get(nombrePropiedadDePrimerNivel), null);
          } else {
            throw new Q70ContextoEJIENoMantenibleException(
                ID_COMPONENTE
                ,this.getClass().toString()
                ,"remove(String arg0, String arg1)"
                ,"Dato perteneciente a contexto('" + getTipoContexto() + "') no modificable:'" + nombrePropiedadDePrimerNivel + "(" + clave + ")" + "'"
                ,null);       
          }
        }
      } else {
        throw new Q70ContextoEJIENoModificableException(
            ID_COMPONENTE
            ,this.getClass().toString()
            ,"remove(String arg0, String arg1)"
            ,"Usuario sin permiso para borrar este dato:'" + nombrePropiedadDePrimerNivel + "(" + clave + ")" + "'"
            ,null);       
      }
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
  }

  /**
   * Example: if the stored element at indice is "A" and valor is "A", nothing is written,
   * isMantenible is not consulted, and no notification fires. A null stored element is always
   * overwritten, even with null.
   */
  public void set(String nombrePropiedadDePrimerNivel, int indice, Object valor)
  {
    if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
      //Se comprueba antes la modificabilidad del dato
      if (this.manejadorSeguridad.isModificable(nombrePropiedadDePrimerNivel) ) {
        //Solo se modifica el dato si el objeto anterior es diferente
        if ( !(getContextoDynaBean().get(nombrePropiedadDePrimerNivel, indice) != null && getContextoDynaBean().get(nombrePropiedadDePrimerNivel, indice).equals(valor)) ) {
          if (isMantenible()) {
            getContextoDynaBean().set(nombrePropiedadDePrimerNivel, indice, valor);
            notifyChanges(nombrePropiedadDePrimerNivel, valor, null);
          } else {
            throw new Q70ContextoEJIENoMantenibleException(
                ID_COMPONENTE
                ,this.getClass().toString()
                ,"set(String arg0, int arg1, Object arg2)"
                ,"Dato perteneciente a contexto('" + getTipoContexto() + "') no modificable:'" + nombrePropiedadDePrimerNivel + "[" + indice + "]" + "' con este valor:'" + valor + "'"
                ,null);       
          }
        }
      } else {
        throw new Q70ContextoEJIENoModificableException(
            ID_COMPONENTE
            ,this.getClass().toString()
            ,"set(String arg0, int arg1, Object arg2)"
            ,"Usuario sin permiso para modificar este dato:'" + nombrePropiedadDePrimerNivel + "[" + indice + "]" + "' con este valor:'" + valor + "'"
            ,null);       
      }
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
  }

  /**
   * Plain setter. It delegates to set0 with a null list, so notifyChanges gets no modification
   * list.
   */
  public void set(String nombrePropiedadDePrimerNivel, Object valor)
  {
    set0(nombrePropiedadDePrimerNivel, valor, null);
  }

  /**
   * Mapped variant with the same equal-value skip and checks. For an undeclared name, its
   * IllegalArgumentException message shows the name and key rather than the context keys.
   */
  public void set(String nombrePropiedadDePrimerNivel, String clave, Object valor)
  {
    if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
      //Se comprueba antes la modificabilidad del dato
      if (this.manejadorSeguridad.isModificable(nombrePropiedadDePrimerNivel) ) {
        //Solo se modifica el dato si el objeto anterior es diferente
        if ( !(getContextoDynaBean().get(nombrePropiedadDePrimerNivel, clave) != null && getContextoDynaBean().get(nombrePropiedadDePrimerNivel, clave).equals(valor)) ) {
          if (isMantenible()) {
            getContextoDynaBean().set(nombrePropiedadDePrimerNivel, clave, valor);
            notifyChanges(nombrePropiedadDePrimerNivel, valor, null);
          } else {
            throw new Q70ContextoEJIENoMantenibleException(
                ID_COMPONENTE
                ,this.getClass().toString()
                ,"set(String arg0, String arg1, Object arg2)"
                ,"Dato perteneciente a contexto('" + getTipoContexto() + "') no modificable:'" + nombrePropiedadDePrimerNivel + "(" + clave + ")" + "' con este valor:'" + valor + "'"
                ,null);       
          }
        }
      } else {
        throw new Q70ContextoEJIENoModificableException(
            ID_COMPONENTE
            ,this.getClass().toString()
            ,"set(String arg0, String arg1, Object arg2)"
            ,"Usuario sin permiso para modificar este dato:'" + nombrePropiedadDePrimerNivel + "(" + clave + ")" + "' con este valor:'" + valor + "'"
            ,null);       
      }
    } else {
      throw new IllegalArgumentException("No mapped value for '"+nombrePropiedadDePrimerNivel+"("+clave+")"+"'");
    }
  }
  
  /**
   * Identical to set except that the caller's list is handed on to notifyChanges. What happens to
   * the list is decided by subclass overrides of notifyChanges.
   */
  public void setSinNotificacion(String nombrePropiedadDePrimerNivel, Object valor, List listaModificados) {
    set0(nombrePropiedadDePrimerNivel, valor, listaModificados);
  }

  /**
   * Shared path for whole-property writes. A context that is not maintainable only throws when the
   * new value differs from the stored one, because the equality check comes first.
   */
  private void set0(String nombrePropiedadDePrimerNivel, Object valor, List listaModificados) {
    if (((Q70ContextoEJIEDynaClass)getContextoDynaClass()).getPropiedadDePrimerNivel(nombrePropiedadDePrimerNivel) != null) {
      //Se comprueba antes la modificabilidad del dato
      if (this.manejadorSeguridad.isModificable(nombrePropiedadDePrimerNivel) ) {
        //Solo se modifica el dato si el objeto anterior es diferente
        if ( !(getContextoDynaBean().get(nombrePropiedadDePrimerNivel) != null && getContextoDynaBean().get(nombrePropiedadDePrimerNivel).equals(valor)) ) {
          if (isMantenible()) {
            getContextoDynaBean().set(nombrePropiedadDePrimerNivel, valor);
            notifyChanges(nombrePropiedadDePrimerNivel, valor, listaModificados);
          } else {
            throw new Q70ContextoEJIENoMantenibleException(
                ID_COMPONENTE
                ,this.getClass().toString()
                ,"set(String arg0, Object arg1)"
                ,"Dato perteneciente a contexto('" + getTipoContexto() + "') no modificable:'" + nombrePropiedadDePrimerNivel + "' con este valor:'" + valor + "'"
                ,null);       
          }
        }
      } else {
        throw new Q70ContextoEJIENoModificableException(
            ID_COMPONENTE
            ,this.getClass().toString()
            ,"set(String arg0, Object arg1)"
            ,"Usuario sin permiso para modificar este dato:'" + nombrePropiedadDePrimerNivel + "' con este valor:'" + valor + "'"
            ,null);       
      }
    } else {
      throw new IllegalArgumentException("tipoContexto:'" + getTipoContexto() + "', idContexto:'" + getIdContexto() + "'" + ", nombreAtributo:'" + nombrePropiedadDePrimerNivel + "'");
    }
  }
  
  /**
   * This basic context tracks no modified names and returns null.
   */
  public Set getListaModificados() {
    return null;
  }

  public String getIdContexto() {
    return this.idContexto;
  }
  
  
  /**
   * Maintainability is decided entirely by the persistence handler in effect, explicit or default.
   */
  public boolean isMantenible()
  {
    return getManejadorPersistencia().isMantenible();
  }

  /**
   * Two contexts are equal when type, identifier and property count match and every property value
   * compares equal via Q70ContextoUtilidades.compare. Own values are read from the bean directly,
   * while the other context's values go through its get, so that context's security checks apply.
   */
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    
    if (obj == null) {
      return false;
    }
    Q70ContextoJerarquicoEJIE contextoEJIE = null;
    try {
      // Any object that is not a Q70ContextoJerarquicoEJIE makes the cast fail, and the method
      // returns false.
      contextoEJIE = (Q70ContextoJerarquicoEJIE)obj;
    } catch (ClassCastException e) {
      return false;
    }
    if ( !this.tipoContexto.equals(contextoEJIE.getTipoContexto()) ) {
      //Clase diferente
      return false;
    }

    if ( !this.idContexto.equals(contextoEJIE.getIdContexto()) ) {
      //idContexto diferente
      return false;
    }

    DynaProperty[] dynaProperties = getDynaClass().getDynaProperties();
    DynaProperty[] contextoEJIEDynaProperties = contextoEJIE.getDynaClass().getDynaProperties();
    if (dynaProperties.length != contextoEJIEDynaProperties.length) {
      //diferente numero de propiedades
      return false;
    }

    //Evitar validar atributos que no es posible consultar: los propios se leen sin pasar
    //por el manejador de seguridad, que no se cambia
    for (int i = dynaProperties.length - 1; 0 <= i; i--) {
      if (((Q70ContextoEJIEDynaClass) getContextoDynaClass()).getPropiedadDePrimerNivel(dynaProperties[i].getName()) != null) {
        
        if (! Q70ContextoUtilidades.compare(getContextoDynaBean().get(dynaProperties[i].getName()), contextoEJIE.get(dynaProperties[i].getName())) ) {
          //Diferente contenido en propiedades
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Coherente con equals: los contextos iguales tienen el mismo tipo e identificador.
   */
  public int hashCode()
  {
    // Combines only type and identifier, matching what equals checks first. Example: type "A"
    // (hash 65) and a null id give 65*31+0 = 2015.
    return (this.tipoContexto == null ? 0 : this.tipoContexto.hashCode()) * 31
        + (this.idContexto == null ? 0 : this.idContexto.hashCode());
  }
  
  protected void setIdContexto(String idContexto)
  {
    this.idContexto = idContexto;
  }
  
  protected void setTipoContexto(String tipoContexto)
  {
    this.tipoContexto = tipoContexto;
  }

  /**
   * Builds an XML-like dump. The attribute list is appended only when a bean exists, because it
   * needs the dyna class.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append("<contexto>");
    sb.append("\n");
    sb = toStringValoresClase(sb);
    sb.append("\n");
    if (this.getContextoDynaBean() != null) {
      sb = toStringListaAtributos(sb, this.getContextoDynaClass());
      sb.append("\n");
    }
    sb.append("</contexto>");
    return sb.toString();
  }

  /**
   * Emits class name, hashCode, type and identifier, each in its own tag, with a newline after
   * each tag except the last.
   */
  protected StringBuffer toStringValoresClase(StringBuffer sb) {
    sb.append("<claseContexto>");
    sb.append(this.getClass().getName());
    sb.append("</claseContexto>");
    sb.append("\n");

    sb.append("<hashCode>");
    sb.append(this.hashCode());
    sb.append("</hashCode>");
    sb.append("\n");
    
    sb.append("<tipoContexto>");
    sb.append(getTipoContexto());
    sb.append("</tipoContexto>");
    sb.append("\n");

    sb.append("<idContexto>");
    sb.append(getIdContexto());
    sb.append("</idContexto>");

    return sb;
  }

  protected StringBuffer toStringListaAtributos(StringBuffer sb, DynaClass dynaClass) {
    sb.append("<listaAtributos>");
    sb.append("\n");
    DynaProperty[] dynaProperties = dynaClass.getDynaProperties();
    // Lists attributes in reverse declaration order, matching the constructor's loop.
    for (int i = dynaProperties.length-1; 0 <= i; i--) {
      String nombrePropiedadDePrimerNivel = dynaProperties[i].getName();
      sb = toStringAtributo(sb, nombrePropiedadDePrimerNivel);
      sb.append("\n");
    }
    sb.append("</listaAtributos>");
    return sb;
  }

  /**
   * The value is read through get, so security applies. A not-consultable attribute is written as
   * an <excepcion> element instead of a value, and any other exception from get propagates out of
   * toString.
   */
  protected StringBuffer toStringAtributo(StringBuffer sb, String nombrePropiedadDePrimerNivel) {
    sb.append("<atributo>");
    sb.append("\n");
    sb.append("<nombreAtributo>");
    sb.append(nombrePropiedadDePrimerNivel);
    sb.append("</nombreAtributo>");
    sb.append("\n");
    
    try {
      Object valorAtributo = get(nombrePropiedadDePrimerNivel);
      sb.append("<valorAtributo>");
      sb.append(valorAtributo);
      sb.append("</valorAtributo>");
    } catch (Q70ContextoEJIENoConsultableException e) {
      sb.append("<excepcion>");
      sb.append(e.getClass() + ":" + e.getMessage());
      sb.append("</excepcion>");
    }
    
    sb.append("\n");
    sb.append("<tipoAtributo>");
    sb.append(getDynaClass().getDynaProperty(nombrePropiedadDePrimerNivel).getType().getName());
    sb.append("</tipoAtributo>");

    sb.append("\n");
    sb.append("</atributo>");
    return sb;
  }


  /**
   * Null-safe accessor that every declared-property check relies on. It returns null when no bean
   * is set.
   */
  protected DynaClass getContextoDynaClass()
  {
    if (getContextoDynaBean() == null) {
      return null;
    } else {
      return getContextoDynaBean().getDynaClass();
    }
  }

  protected void trazaSerializable() {
    if (traza.isTraceActive()) {
      traza.trace(ID_COMPONENTE,Q70TraceLevel.INFO,"Serializando Q70ContextoEJIE..."+ this.getClass()+ "..." + this.getIdContexto());
    }
  }  

  protected void trazaDeserializable() {
    if (traza.isTraceActive()) {
      traza.trace(ID_COMPONENTE,Q70TraceLevel.INFO,"Deserializando Q70ContextoEJIE..." + this.getClass() + "..." + this.getIdContexto());
    }
  }  

  /**
   * Writes type, identifier, security-attribute list and bean, in that order. readExternal must
   * read them back in the same order. Handlers are not written.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    trazaSerializable();
    out.writeObject(this.getTipoContexto());
    out.writeObject(this.getIdContexto());
    out.writeObject(this.listaAtributosInformacionSeguridadInterface);
    out.writeObject(this.getContextoDynaBean());
  }

  /**
   * Trace is emitted only after the fields are restored, so the message carries the deserialized
   * identifier.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    setTipoContexto((String)in.readObject());
    setIdContexto((String)in.readObject());
    this.listaAtributosInformacionSeguridadInterface = (List)in.readObject();
    setContextoDynaBean((DynaBean)in.readObject());
    
    trazaDeserializable();
  }

  
  /**
   * Listener registration has no effect in this basic context.
   */
  public void addContextoListener(Q70ContextoEJIEObservador o) {
  }
  
  public void removeContextoListener(Q70ContextoEJIEObservador o) {
  }
  
  /**
   * Completar en subclase para que funcione la persistencia
   * @param nombrePropiedadDePrimerNivel
   * @param valor
   * @param listaModificados
   */
  protected void notifyChanges(String nombrePropiedadDePrimerNivel, Object valor, List listaModificados){   
  }

  /**
   * The explicit handler wins when set. Otherwise the default is created once and linked back to
   * this context. If creation fails, the error is traced and handed to the exception manager, null
   * is returned, and the next call retries because the field is still null.
   */
  public Q70ManejadorPersistenciaContextoEJIE getManejadorPersistencia() {
    if (manejadorPersistencia == null) {
      if (defaultManejadorPersistencia == null) {
        try {
          defaultManejadorPersistencia = new Q70PersistenciaDesdeDynaBean(this);
          defaultManejadorPersistencia.setContextoEJIEParent(this);
        } catch (Q70PersistenciaMalInicializadaException e) {
          if (traza.isTraceActive()) {
            traza.trace(ID_COMPONENTE,Q70TraceLevel.ERROR,"Error en crear persistencia por defecto, Q70PersistenciaDesdeDynaBean en clase:'"+this.getClass()+"','"+getTipoContexto()+"','"+getIdContexto()+"'");
          }
          Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
        }
      }
      return defaultManejadorPersistencia;
    } else {
      return manejadorPersistencia;
    }
  }

  /**
   * Replacing the explicit handler does not call setContextoEJIEParent, unlike the four-argument
   * constructor.
   */
  protected void setManejadorPersistencia(Q70ManejadorPersistenciaContextoEJIE manejadorPersistencia) {
    this.manejadorPersistencia = manejadorPersistencia;
  }
  
  /**
   * Includes name of DynaProperties which implements
   * Q70InformacionSeguridadInterface to control access to
   * DynaProperties of first level
   * @param dynaProperty DynaProperty
   * @param nombreEJIE String
   */
  private void doAddToInformacionSeguridad(DynaProperty dynaProperty, String nombreEJIE) {
    // El tipo es la interfaz, la implementa o la hereda
    if (Q70InformacionSeguridadInterface.class.isAssignableFrom(dynaProperty.getType())) {
      // The list is created on the first matching property, with room for one name, since most
      // contexts are expected to hold few such attributes.
      if (this.listaAtributosInformacionSeguridadInterface == null) {
        this.listaAtributosInformacionSeguridadInterface = new ArrayList(1);
      }
      // Called once per property during construction, so each name appears once per constructed
      // context.
      this.listaAtributosInformacionSeguridadInterface.add(nombreEJIE);
    }
  }
  
}
