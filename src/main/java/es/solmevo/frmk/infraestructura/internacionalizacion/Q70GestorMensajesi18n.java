package es.solmevo.frmk.infraestructura.internacionalizacion;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.poolCache.Q70GestorCache;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablas;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.properties.Q70PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.struts.util.RequestUtils;

/**
 * Clase que permite obtener todo tipo de mensajes almacenados en algún tipo de recurso de persistencia
 * ya sea property, base de datos ...
 */
public class Q70GestorMensajesi18n implements Q70GestorMensajes, Q70Arrancable {
    
    //Array de ambitos de internacionalizacion de la aplicacion
    private HashMap ambitos = null;
    
    
    private String xmlConfiguracion = null;
    
    //Instancia unica de la clase
    private static Q70GestorMensajesi18n instancia;
    
    //Instancias únicas requeridas por la infraestructura
    public static Q70Traza traza = Q70Traza.getSingleton();
    /**
     * This cache is static and shared by every scope that has the cache flag set.
     */
    public static Q70GestorCache cache = Q70GestorCache.getSingleton();
    
    
    
    /**
     * Constructor private de la clase
     */
    private Q70GestorMensajesi18n() {
        
    }
    
    
    /**
     * Implementación del método getMessage(PageContext, String, String, String, Object[]) de la interfaz Q70GestorMensajes
     * que permite acceder a los mensajes almacenados en los ficheros de propiedades. Utiliza los mecansimos
     * propios de struts para acceder a estos recursos.
     * @param contexto
     * @param scope
     * @param locale
     * @param idMensaje
     * @param parametros
     * @return mensaje recuperado en el idioma indicado y con los parametros sustituidos
     * @throws Q70GestorMensajesException
     */
    public String getMessage(PageContext contexto, String scope, String locale, String idMensaje, Object[] parametros) throws Q70GestorMensajesException {
        //Inicializaciones
        String procesoMenaje = idMensaje;
        
        try {
            //Recuperamos el mensaje
            String mensajeRecuperado = RequestUtils.message(contexto, scope, locale, idMensaje, parametros);
            // When Struts yields null for a missing key, the id itself is returned.
            if (mensajeRecuperado != null) procesoMenaje = mensajeRecuperado;
        }
        catch (JspException e) {
            
            //Traza y excepction si se produce un error en la recuperación de mensajes
            if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,Q70Constantes.ERROR_RECUPERANDO + idMensaje);
            // A failure of the JSP message lookup is passed on with its cause, after an ERROR
            // trace.
            throw new Q70GestorMensajesException(getClass().getName(), "getMessage", Q70Constantes.ERROR_RECUPERANDO + idMensaje, e);
            
        }
        
        if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.INFO,"Procesada petición de mensaje para codigo " + idMensaje);
        
        return procesoMenaje;
    }
    
    
    /**
     * Método que permite obtener el conjunto de propiedades relativas al framework en un determinado idioma
     * @param idioma
     * @return Properties
     * @throws Q70GestorMensajesException
     */
    public Properties getProperties(String idioma) throws Q70GestorMensajesException {
        
        // Inicializaciones
        String rutaFicheroPropiedades="framework_"+idioma+".properties";
        // For example, "es" reads framework_es.properties through the global resource lookup.
        InputStream ficheroPropiedadesStream=null;
        Properties properties = new Properties();
        
        // Obtenemos del InputStream las properties
        ficheroPropiedadesStream = Q70GestorArranqueConfiguracion.getGlobalResourceAsStream(rutaFicheroPropiedades);
        
        // leemos de los properties los ficheros str
        try {
            properties.load(ficheroPropiedadesStream);
        }
        catch (IOException e) {
            //Traza y excepction en el caso de que se produzca un error en la recuperación de los ficheros resource/property
            if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"Error al leer el fichero de propiedades "+rutaFicheroPropiedades);
            throw new Q70GestorMensajesException(getClass().getName(), "getProperties", "Error al leer el fichero de propiedades "+rutaFicheroPropiedades, null);
        }
        finally {
            // The stream is always closed. A failure on close is ignored because the properties
            // are already loaded.
            try { if (ficheroPropiedadesStream != null) ficheroPropiedadesStream.close(); } catch (IOException e) { }
        }
        
        return properties;
    }
    
    /**
     * Método que permite obtener las properties que se encuentren bajo un determinado ámbito, siendo la lista indicada en
     * el array configurado para tal fin.
     * @param ambito
     * @param idioma
     * @return Properties
     * @throws Q70GestorMensajesException
     */
    public Properties getProperties(String ambito, String idioma) throws Q70GestorMensajesException {
        
        //Inicializaciones
        Properties properties = new Properties();
        StringBuffer localizacionProperty = new StringBuffer();
        
        if(!ambito.equals("framework")){
            // The scope must already be configured. An unknown name, or a call made before the
            // scopes are loaded, makes the cast chain throw NullPointerException.
            localizacionProperty.append((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.PATH));
            // The Locale is built with the language repeated in upper case as the country. For
            // example, "es" gives es_ES and "en" gives en_EN.
            properties = Q70PropertyLoader.loadProperties(localizacionProperty.toString(), new Locale(idioma, idioma.toUpperCase()));
        }else{
            // The "framework" scope never goes through ambitos. It always reads
            // framework_<idioma>.properties.
            properties = getProperties(idioma);
        }
        
        return properties;
    }
    
    
    /**
     * Método de la API que permite obtener un mensaje semejante a Q70GestorMensajes.getMessage eliminando la
     * necesidad de indicar como parámetro el idioma y los parametros.
     * @param idMensaje
     */
    public String getMessage(String idMensaje){
        
        return getMessage(idMensaje, null);
    }
    
    /**
     * Método de la API que permite obtener un mensaje semejante a getMessage recibiendo como parámetro el idioma.
     * Además lleva implementado un mecanismo de recuperación de mensaje en el caso de que no se encuentre utilizando
     * Locale.getDefault y finalmente el mismo identificador del mensaje
     * @param idMensaje
     * @param parametros
     */
    
    public String getMessage(String idMensaje, Object[] parametros){
        
        // The language is taken from the JVM default Locale, so every thread uses the same
        // language here.
        return getMessage(idMensaje, Locale.getDefault().getLanguage(), parametros);
    }
    
    /**
     * Método de la API que permite obtener un mensaje, que permite definir también los parametros dentro
     * @param idMensaje
     * @param idioma
     * @param parametros
     */
    public String getMessage(String idMensaje, String idioma, Object[] parametros){
        
        // Inicializaciones
        String mensaje=null;
  
        // Comprobamos si esta en el framework
        try{
            // A missing key does not reach the table lookup, because getMessageFromProperty
            // returns the id itself. Only an IllegalArgumentException raised during the property
            // lookup leads to the code table.
            mensaje=getMessageFromProperty(idMensaje, Q70GestorArranqueConfiguracion.PATH_CONFIGURACION_GLOBAL+"framework", idioma);
        } catch (IllegalArgumentException e){
            try{
            // Buscamos los mensaje en tablas de código
                mensaje=getMessageFromTable(idMensaje, "framework", Locale.getDefault().getLanguage());
            }
            // Si no se encuentra devolvemos el mismo identificador
            catch (Q70GestorMensajesException e1) {
                // When both lookups fail, the raw id is returned without applying the parameters
                // and without a trace.
                return idMensaje;
            }
        }
        
        // Escape de caracteres en el parametros
        if( parametros!=null ) {
           // The stored text has every single quote doubled before it reaches MessageFormat, where
           // a lone quote would open a quoted section and leave the placeholders after it
           // unreplaced. For example, "l'usuario {0}" becomes "l''usuario {0}" and formats as
           // "l'usuario Ana". Because of this, quotes in stored messages are always literal, and
           // MessageFormat quoting cannot be used in them.
           return new MessageFormat( escape(mensaje) ).format(parametros);
        }
        
        // Devolvemos el mensaje
       return mensaje;
    }
    
    
    /**
     * Método de la API que permite obtener un mensaje relativo al codigo pasado como parametro. El método
     * indica cual es el nombre del ámbito en el que se hace la búsqueda así como el idioma requerido.
     * @param ambito
     * @param codigo
     * @param idioma
     * @throws Q70GestorMensajesException
     */
    public String getMessage(String ambito, String codigo, String idioma) throws Q70GestorMensajesException {
    	
      return getMessage(ambito, codigo, idioma, null);
    }
    
    
    /**
     * Método de la API que permite obtener un codigo relativo a la descripcion pasado como parametro. El método
     * indica cual es el nombre del ámbito en el que se hace la búsqueda así como el idioma requerido.
     * @param ambito
     * @param descripcion
     * @param idioma
     * @throws Q70GestorMensajesException
     */
    public String getKey(String ambito, String descripcion, String idioma) throws Q70GestorMensajesException {
        
        //Inicializaciones
        String peticionKey = "";
        
        // Configured property scopes take precedence over a code table with the same name.
        if(ambitos.get(ambito) != null){
            // The flag is read with Boolean's string rule, so only "true" in any letter case
            // enables the cache. A missing CACHE entry means no cache.
            if((new Boolean(((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.CACHE))).booleanValue() == true)) {
                peticionKey = getKeyFromPropertyCached(descripcion, ((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.PATH)), idioma);
            }
            else {
                peticionKey = getKeyFromProperty(descripcion, ((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.PATH)), idioma);
            }
        }else if (Q70GestorTablasCodigos.getSingleton().getCatalog().getTable(ambito) != null) {
            peticionKey = getKeyFromTable(descripcion, ambito, idioma);
        }
        else {
            if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,Q70Constantes.ERROR_AMBITO + ambito);
            throw new Q70GestorMensajesException(getClass().getName(), "getMessage", Q70Constantes.ERROR_AMBITO + ambito, null);
        }
        
        if (traza.isTraceActive())
            traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.INFO,"Procesada petición de mensaje para la descripción " + descripcion);
        
        return peticionKey;
    }
    
    /**
     * MEtodo de la API que permite obtener un mensaje relativo al codigo pasado como parametro. El método
     * indica cual es el nombre del ámbito en el que se hace la búsqueda así como el idioma requerido. Además
     * se pueden indicar parametros en el caso en el que el mensaje sea parametrizado
     * @param ambito
     * @param codigo
     * @param idioma
     * @param parametros
     * @throws Q70GestorMensajesException
     */
    public String getMessage(String ambito, String codigo, String idioma, Object[] parametros) throws Q70GestorMensajesException {
        
        // Inicializaciones
        String peticionProperty=null;
        
        // Analizamos el código
        if( ambito.equals("framework") ) {
            // Obtenemos del framework
            peticionProperty = getMessage( codigo, idioma, parametros);
        }
        // Buscamos en el ambito
        else if( ambitos.get(ambito)!=null ) {
            // Analizamos si requiere caché
            if( (new Boolean(((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.CACHE))).booleanValue() == true ) ) {
                // Obtenemos del property con caché
                peticionProperty = getMessageFromPropertyCached(codigo, ((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.PATH)), idioma);
            }else{
                // Obtenemos del property
                peticionProperty = getMessageFromProperty(codigo, ((String)((HashMap)ambitos.get(ambito)).get(Q70Constantes.PATH)), idioma);
            }
        }else if( Q70GestorTablasCodigos.getSingleton().getCatalog().getTable(ambito)!=null ) {
            // Obtenemos de tablas
            peticionProperty = getMessageFromTable(codigo, ambito, idioma);
        }else {
            if( traza.isTraceActive() ) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,Q70Constantes.ERROR_AMBITO + ambito);
            throw new Q70GestorMensajesException(getClass().getName(), "getMessage", Q70Constantes.ERROR_AMBITO + ambito, null);
        }
        
        if( traza.isTraceActive() ) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.INFO,"Procesada petición de mensaje para codigo " + codigo);
        
        // Escape de caracteres en el parametros
        if( parametros!=null )
            return new MessageFormat( escape(peticionProperty) ).format(parametros);
        
        // Enviamos el mensaje teniendo en cuenta si esta parametrizado
        return peticionProperty;
    }
    
    
    /**
     * Método que permite sustituir el array de ambitos de la aplicación
     * @param ambitos
     */
    protected void setScope(HashMap ambitos) {
        
        // The whole map is replaced by reference. Readers that already hold the previous map from
        // getScopes keep seeing it.
        this.ambitos = ambitos;
        
    }
    
    
    /**
     * Método que permite acceder a un mensaje a traves de un puntero hacia un fichero property
     * @param codigo
     * @param rutaFichero
     * @param idioma
     * @return String
     */
    private String getMessageFromProperty(String codigo, String rutaFichero, String idioma) {
        
        //Inicializaciones
        String peticion = codigo;
        
        //Recuperamos el fichero y obtenemos la key
        java.util.Properties properties = Q70PropertyLoader.loadProperties(rutaFichero, new Locale(idioma, idioma.toUpperCase()), Thread.currentThread().getContextClassLoader());
        // If the file or the key is missing, the code itself is returned as the message.
        if (properties != null && properties.get(codigo) != null) peticion = (String)properties.get(codigo);
        
        //Devolvemos el mensaje
        return peticion;
        
    }
    
    
    /**
     * Método que permite acceder a una key a través de un puntero hacia un fichero property que contiene el codigo
     * relativo a la descripcion pasada como parámetro
     * @param descripcion
     * @param rutaFichero
     * @param idioma
     * @return String
     */
    private String getKeyFromProperty(String descripcion, String rutaFichero, String idioma) {
        
        //Inicializaciones
        String peticion = descripcion;
        
        //Recuperamos el fichero y obtenemos la key
        java.util.Properties properties = Q70PropertyLoader.loadProperties(rutaFichero, new Locale(idioma, idioma.toUpperCase()), Thread.currentThread().getContextClassLoader());
        // The reverse lookup scans every entry. If several keys share the description, the one
        // returned depends on the hashtable's enumeration order. If none matches, the description
        // itself is returned.
        if (properties != null && getKeyFromProperty(properties, descripcion) != null) peticion = getKeyFromProperty(properties, descripcion);
        
        //Devolvemos el mensaje
        return peticion;
        
    }
    
    /**
     * Método que permite acceder a un mensaje a traves de un puntero hacia un fichero property
     * permitiendo hacer uso del elemento caché de contenido del framework.
     * @param codigo
     * @param rutaFichero
     * @param idioma
     * @return String
     */
    private String getMessageFromPropertyCached(String codigo, String rutaFichero, String idioma) {
        
        // Inicializaciones
        String keyCache = new StringBuffer().append(rutaFichero).append(idioma).toString();
        String peticion=codigo;
        
        // Recuperamos de la caché el properties
        java.util.Properties properties = (Properties)cache.getElement(keyCache);
        
        // Si no se encuentra en caché lo recuperamos y lo depositamos en caché.
        if (properties == null) {
            properties = Q70PropertyLoader.loadProperties(rutaFichero, new Locale(idioma, idioma.toUpperCase()), Thread.currentThread().getContextClassLoader());
            // After this, the file is not read again for this key. reConfigure only resets ambitos
            // and leaves these cache entries untouched.
            cache.addElement(keyCache, properties);
        }
        
        // Recuperamos el mensaje a partir del código
        if (properties != null && properties.get(codigo) != null) peticion = (String)properties.get(codigo);
        
        // Devolvemos el mensaje
        return peticion;
        
    }
    
    /**
     * Método que permite acceder a un codigo de un mensaje a traves de un puntero hacia un fichero property
     * permitiendo hacer uso del elemento caché de contenido del framework.
     * @param descripcion
     * @param rutaFichero
     * @param idioma
     * @return String
     */
    private String getKeyFromPropertyCached(String descripcion, String rutaFichero, String idioma) {
        
        //Inicializaciones
        String keyCache = new StringBuffer().append(rutaFichero).append(idioma).toString();
        String peticion = descripcion;
        
        //Recuperamos de la caché el properties
        java.util.Properties properties = (Properties)cache.getElement(keyCache);
        
        if (properties == null) {
            
            properties = Q70PropertyLoader.loadProperties(rutaFichero, new Locale(idioma, idioma.toUpperCase()), Thread.currentThread().getContextClassLoader());
            cache.addElement(keyCache, properties);
            
        }
        
        // Recuperamos el codigo a partir de la descripcion
        if (properties != null && getKeyFromProperty(properties, descripcion) != null) peticion = getKeyFromProperty(properties, descripcion);
        
        // Devolvemos el mensaje
        return peticion;
        
    }
    //------------------------
    
    /**
     * Método que devuelve la clave del mensaje buscado a partir del literal para bundles de mensajes
     * enviados como resource.
     * @param bundle
     * @param mensaje
     * @return String
     */
    private String getKeyFromProperty(ResourceBundle bundle, String mensaje) {
        
        // Comprobamos si la property es un resource
        Enumeration listaClaves = bundle.getKeys();
        // Buscamos la clave dentro del la lista
        while (listaClaves.hasMoreElements()) {
            String clave = (String)listaClaves.nextElement();
            if (bundle.getString(clave).equals(mensaje))
                return clave;
        }

        // A null result means no key has exactly this text. The comparison is case-sensitive.
        return null;

    }
    
    
    /**
     * Método que devuelve la clave del mensaje buscado a partir del literal para bundles de mensajes
     * que existan como properties.
     * @param properties
     * @param mensaje
     * @return String
     */
    private String getKeyFromProperty(Properties properties, String mensaje) {
        
        Enumeration listaClaves = properties.keys();
        // Buscamos la clave dentro del la lista
        while (listaClaves.hasMoreElements()) {
            
            String clave = (String)listaClaves.nextElement();
            // The values are cast to String, which holds for Properties read from a file.
            if (((String)properties.get(clave)).equals(mensaje)) return clave;
            
        }
        
        return null;
        
    }
    
    //-----------------------
    
    
    /**
     * Método que permite obtener mensajes de internacionalización a aquellas aplicaciones que todavía mantienen
     * los mensajes en una tabla de base de datos. El método hará traducciones a aquellas aplicaciones que tengan
     * su información en este formato dirigiendo la consulta hacia el gestor de tablas de código.
     * @param codigo
     * @param tabla
     * @param idioma
     */
    private String getMessageFromTable(String codigo, String tabla, String idioma) throws Q70GestorMensajesException {
        
        //Inicializaciones
        String peticion = codigo;
        
        //Recuperamos el gestor de tablas
        Q70GestorTablas gestorTab = Q70GestorTablasCodigos.getSingleton();
        
        //Comprobación de existencia de la tabla en el catalogo
        if (!gestorTab.tableExist(tabla)) throw new Q70GestorMensajesException(getClass().getName(), "getMessageForTable", Q70Constantes.ERROR_AMBITO + tabla, null);
        
        //Generamos la peticion a tablas de código para recuperar el mensaje y obtenemos el mensaje
        try {
            
            Vector descrip = new Vector();
            StringBuffer sentencia = new StringBuffer();
            
            //Recuperamos la configuración de la tabla (el código y la forma en la que se guardan los datos internacionalizados)
            HashMap infoTabla = gestorTab.getInfoTable(tabla);
            HashMap formaCodigo = (HashMap)infoTabla.get("internacionalizacion");
            
            //Generamos la sentencia
            sentencia.append(formaCodigo.get("codigo"));
            sentencia.append(" = ");
            // Only this condition text is sent to the table manager. A string code is quoted with
            // its inner quotes doubled, so "O'Neil" becomes 'O''Neil'.
            if (((String)formaCodigo.get("tipoCodigo")).equals("string")) {
                
                // Se duplican las comillas simples para que el valor no rompa el literal SQL
                sentencia.append("'" + String.valueOf(codigo).replace("'", "''") + "'");
                
            }else{
                
                // Los códigos no alfanuméricos se incluyen como literal numérico
                String codigoNumerico = String.valueOf(codigo).trim();
                // Any other code type must parse as a BigDecimal before it is appended unquoted.
                // Parsing accepts forms such as "-5" or "1E3", which are appended as written.
                // Non-numeric text skips the query and returns the code unchanged.
                try {
                    new BigDecimal(codigoNumerico);
                } catch (NumberFormatException nfe) {
                    if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"El codigo no es numerico para la tabla " + tabla);
                    return peticion;
                }
                sentencia.append(codigoNumerico);
                
            }
            
            //Comprobamos que tipo de multilenguaje está definido y marcamos el campo q genera el literal
            if(infoTabla.get("multilanguage") != null){
                
                // A vertical table keeps one literal column and filters by language through the
                // idioma argument. A horizontal table has one column per language, looked up in
                // grupoLocalesColumnas.
                if (((String)infoTabla.get("multilanguage")).equals("multilenguajeVertical")) {
                    
                    // Column names are lower-cased because the DynaBean properties are read in
                    // lower case.
                    descrip.add(((String)formaCodigo.get("literal")).toLowerCase());
                    
                }else if (((String)infoTabla.get("multilanguage")).equals("multilenguajeHorizontal")) {
                    
                    // If the language has no column here, a NullPointerException is raised. It is
                    // caught by the outer catch and reported as Q70GestorMensajesException.
                    descrip.add(((String)((HashMap)((HashMap)infoTabla.get("grupoLocalesColumnas")).get(((String)formaCodigo.get("literal")))).get(idioma)).toLowerCase());
                    
                }
            }else{
                
                descrip.add(((String)formaCodigo.get("literal")).toLowerCase());
                
            }
            
            //Recoger el log y sino serviria para tener la info que pedimos
            try{
                
                if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.DEBUG,"i18n solicita a tablas de codigo " + sentencia.toString() + " a la tabla " + tabla);
                
                //Recuperamos el mensaje de i18n y formamos parte de la sentencia
                BasicDynaBean dbn = (BasicDynaBean)gestorTab.selectRecordsFromTable(tabla, sentencia.toString(), idioma, descrip).iterator().next();
                //Obtenemos el valor correspondiente a la columna indicada siempre en minusculas por homogeneidad (normalmente el literal es mensaje)
                peticion = (String)dbn.get((String)descrip.get(0));
                
            }catch(Exception e1){
                
                if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"Tablas de codigo lanza excepción" + e1.toString());
                
            }
            
        }catch(Exception e){
            
            //Error en el caso de error de tablas de código
            if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"Error preparando petición a tablas de codigo " + e.toString());
            // Only failures while building the request, such as missing table configuration
            // entries, reach this point and are reported to the caller.
            throw new Q70GestorMensajesException(getClass().getName(), "getMessageFromTable", Q70Constantes.ERROR_TABLA + tabla, e);
        }
        
        
        return peticion;
        
    }
    
    
    /**
     * Método que permite obtener el codigo de internacionalización a aquellas aplicaciones que todavía mantienen
     * los mensajes en una tabla de base de datos. El método hará traducciones a aquellas aplicaciones que tengan
     * su información en este formato dirigiendo la consulta hacia el gestor de tablas de código.
     * @param clave
     * @param tabla
     * @param idioma
     */
    private String getKeyFromTable(String clave, String tabla, String idioma) throws Q70GestorMensajesException {
        
        //Inicializaciones
        String peticion = clave;
        
        //Recuperamos el gestor de tablas
        Q70GestorTablas gestorTab = Q70GestorTablasCodigos.getSingleton();
        
        //Comprobación de existencia de la tabla en el catalogo
        if (!gestorTab.tableExist(tabla)) throw new Q70GestorMensajesException(getClass().getName(), "getKeyFromTable", Q70Constantes.ERROR_AMBITO + tabla, null);
        
        //Generamos la peticion a tablas de código para recuperar el mensaje y obtenemos la key
        try {
            
            Vector descrip = new Vector();
            StringBuffer sentencia = new StringBuffer();
            
            //Recuperamos la configuración de la tabla (el código y la forma en la que se guardan los datos internacionalizados)
            HashMap infoTabla = gestorTab.getInfoTable(tabla);
            // The column read back is the code column, while the condition is placed on the
            // literal column. This is the reverse of getMessageFromTable.
            descrip.add(((String)((HashMap)infoTabla.get("internacionalizacion")).get("codigo")).toLowerCase());
            HashMap formaCodigo = (HashMap)infoTabla.get("internacionalizacion");
            
            //Comprobamos que tipo de multilenguaje está definido y marcamos el campo q genera el literal (sin multilenguaje, como el vertical)
            
            if (infoTabla.get("multilanguage") == null || ((String)infoTabla.get("multilanguage")).equals("multilenguajeVertical")) {
                
                sentencia.append(((String)formaCodigo.get("literal")).toLowerCase());
                
            }
            else
                if (((String)infoTabla.get("multilanguage")).equals("multilenguajeHorizontal")) {
                    
                    // Horizontal tables select the per-language literal column. If the language
                    // has no entry, the outer catch raises Q70GestorMensajesException.
                    sentencia.append(((String)((HashMap)((HashMap)infoTabla.get("grupoLocalesColumnas")).get(((String)formaCodigo.get("literal")))).get(idioma)).toLowerCase());
                    
                }
            // The description is always compared as a quoted string, whatever the code type, with
            // inner quotes doubled.
            sentencia.append(" = ");
            // Se duplican las comillas simples para que el valor no rompa el literal SQL
            sentencia.append("'" + String.valueOf(clave).replace("'", "''") + "'");
            
            //Recoger el log y sino serviria para tener la info que pedimos
            try{
                if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.DEBUG,"i18n solicita a tablas de codigo " + sentencia.toString() + " a la tabla " + tabla);
                //Recuperamos el mensaje de i18n y formamos parte de la sentencia
                BasicDynaBean dbn = (BasicDynaBean)gestorTab.selectRecordsFromTable(tabla, sentencia.toString(), idioma, descrip).iterator().next();
                // toString turns numeric codes into text. A null column value raises
                // NullPointerException, which is caught below, so the description itself is
                // returned.
                peticion = dbn.get((String)descrip.get(0)).toString();
            }catch(Exception e){
                if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"Tablas de codigo lanza excepción" + e.toString());
            }
            
            
            
        }catch(Exception e){
            
            //Error en el caso de error de tablas de código
            if (traza.isTraceActive()) traza.trace(Q70Constantes.ID_COMPONENTE,Q70TraceLevel.ERROR,"Error preparando petición a tablas de codigo " + e.toString());
            throw new Q70GestorMensajesException(getClass().getName(), "getMessageForTable", Q70Constantes.ERROR_TABLA + tabla, e);
            
        }
        
        //Devolvemos el mensaje
        return peticion;
        
    }
    
    
    /**
     * Metodo que devuelve la instancia unica de la clase
     * @return Q70GestorMensajesi18n
     */
    public static Q70GestorMensajesi18n getSingleton() {
        
        //Inicializaciones y recuperación del singleton del gestor de mensajes
        Q70GestorMensajesi18n instancia = (Q70GestorMensajesi18n)Q70GestorArranqueConfiguracion.getAttribute(Q70Constantes.ID_COMPONENTE);
        // The instance is kept as a startup configuration attribute under ID_COMPONENTE, so every
        // caller gets the one registered there.
        if (instancia == null) {
            
            instancia = new Q70GestorMensajesi18n();
            Q70GestorArranqueConfiguracion.setAttribute(Q70Constantes.ID_COMPONENTE, instancia);
            
        }
        
        return instancia;
        
    }
    
    
    
    public void afterCreate(String fichero)
    {
        // The file path is kept so that reConfigure can replay the same configuration.
        this.xmlConfiguracion = fichero;
        Q70Configurador config = new Q70Configurador(fichero);
        config.lanzarConfigurador();
    }
    
    
    public void beforeDestroy()
    {
        // Limpieza de recursos si fuera necesario
    }
    
    public void reConfigure()
    {
        // Between this reset and the end of afterCreate, lookups on configured scopes find no
        // ambitos.
        ambitos = null;
        this.afterCreate(xmlConfiguracion);
    }
    
    
    /**
     * Escape de los caracteres existentes
     * @param texto
     */
    private String escape(String texto){
        // Text without quotes, and null, are returned as they are. Otherwise each quote is written
        // twice, so "it's" becomes "it''s".
        if( texto!=null && texto.indexOf('\'')>=0 ) {
            int tamanho = texto.length();
            StringBuffer stringbuffer = new StringBuffer(tamanho);
            for( int i=0; i<tamanho; i++ ) {
                char c = texto.charAt(i);
                if( c=='\'' ) stringbuffer.append('\'');
                stringbuffer.append(c);
            }
            return stringbuffer.toString();
        }else
            return texto;
    }
    
    public HashMap getScopes()
    {
        // This returns the live map, not a copy, so changes made through it affect every lookup.
        return ambitos;
    }
    
}
