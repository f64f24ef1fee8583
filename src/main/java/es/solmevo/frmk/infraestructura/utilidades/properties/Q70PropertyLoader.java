/*
 * Loads a .properties resource through a class loader. It tries the language-specific variant
 * first, then the plain name, and throws IllegalArgumentException when neither can be read. The
 * two-argument overload uses the current thread's context class loader.
 */
package es.solmevo.frmk.infraestructura.utilidades.properties;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public abstract class Q70PropertyLoader{

    private static final boolean THROW_ON_LOAD_FAILURE = true;
    private static final boolean LOAD_AS_RESOURCE_BUNDLE = false;
    private static final String SUFFIX = ".properties";

    public static Properties loadProperties(String name, Locale locale, ClassLoader loader){
        if (name == null) {
            throw new IllegalArgumentException("null input: name");
        }
        // Normalises the name by dropping a leading slash and a trailing .properties, so
        // "/conf.app.properties" becomes "conf.app" before its dots turn into slashes.
        if (name.startsWith("/")){
            name = name.substring(1);
        }
        if (name.endsWith(SUFFIX)){
            name = name.substring(0, name.length() - SUFFIX.length());
        }

        String localizedName = name;
        String resName = name;

        Properties result = null;
        InputStream in = null;

        try{
            if (loader == null){
                loader = ClassLoader.getSystemClassLoader();
            }
            if (locale == null){
            	locale = Locale.getDefault();
            }
            // Try the localized property file
        	resName = name;
            // Only the locale's language is appended, so "conf.app" with a Spanish locale gives
            // "conf/app_es.properties"; country and variant are never tried.
            resName = resName.replace('.', '/');
            resName = resName.concat(new StringBuffer().append("_").append(locale.getLanguage()).toString());
        	if(!resName.endsWith(SUFFIX)){
	            resName = resName.concat(SUFFIX);
        	}
        	in = loader.getResourceAsStream(resName);
            if (in != null){
                result = new Properties();
                result.load(in); // Can throw IOException
            }else{
                // Try the root property file
            	resName = localizedName;
                resName = resName.replace('.', '/');
                if(!resName.endsWith(SUFFIX)){
                    resName = resName.concat(SUFFIX);
                }
            	in = loader.getResourceAsStream(resName);
            	if (in != null){
                    result = new Properties();
                    result.load(in); // Can throw IOException
            	}
            }
        }catch (Exception e){
            // Any error while loading, including a parse error, discards a partly filled result,
            // so the caller gets the failure exception rather than half-read data.
            result = null;
        }finally{
            if (in != null){
                try {
                    in.close();
                }catch (Throwable ignore) {
                }
            }
        }
        // With the flag fixed at true this method never returns null; the message names the last
        // resource path tried, which is the root path whenever the fallback ran.
        if (THROW_ON_LOAD_FAILURE && (result == null)){
            throw new IllegalArgumentException("no se puede cargar ["
                    + resName
                    + "]"
                    + " como "
                    + (LOAD_AS_RESOURCE_BUNDLE
                            ? "resourcebundle "
                            : "un recurso classloader "));
        }

        return result;
    }
    
    public static Properties loadProperties(String name, Locale locale) {
        // If the context class loader is null, the three-argument form falls back to the system
        // class loader.
        return loadProperties(name, locale, Thread.currentThread().getContextClassLoader());
    }
}
