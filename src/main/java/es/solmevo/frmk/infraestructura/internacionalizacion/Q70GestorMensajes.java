package es.solmevo.frmk.infraestructura.internacionalizacion;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.jsp.PageContext;

/**
 * Lookup of localized messages by scope and key. Overloads differ in whether they take a locale, a
 * default text, a JSP page context or parameters to insert; only some declare
 * Q70GestorMensajesException.
 */
public interface Q70GestorMensajes {
            
            public String getMessage(String clave);
            public String getMessage(String clave,Object[] parametros) ;
            /**
            * Obtenemos mensaje del ambito y permite poner parametros en dicho valor
            */
            public String getMessage(String scope, String clave,Object[] parametros);
            public String getMessage(PageContext pageContext, String scope, String clave, String ambitoOptional, Object[] parametros) throws Q70GestorMensajesException;
            public HashMap getScopes();
            /**
            * Devuelve las propiedades del ambito para el locale indicado
            */
            public Properties getProperties(String scope, String locale) throws Q70GestorMensajesException;
            /**
            * Devuelve las propiedades del ambito
            */
            public Properties getProperties(String scope) throws Q70GestorMensajesException;
            /**
            * Devuelve un mensaje con parametros
            */
            public String getMessage(String scope, String clave, String textoDefecto,Object[] parametros) throws Q70GestorMensajesException;
            /**
            * Devuelve un mensaje
            */
            public String getMessage(String scope, String clave, String textoDefecto) throws Q70GestorMensajesException;
}
