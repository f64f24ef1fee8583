/*
 * Loads a Properties set from a classpath path, a file or a stream, and serves single lookups that
 * fail on missing or empty values. Each constructor first asks the shared Q70CacheProperties
 * singleton and reads and parses the source only on a miss. It then stores the result, so later
 * adapters with the same key share one Properties object. The keys are the path string, the file's
 * absolute path, or the stream's hash code as text. I/O failures surface as
 * Q70UtilidadesExcepcion.
 */
package es.solmevo.frmk.infraestructura.utilidades.properties;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Q70AdaptadorProperties{

	private String pathProperties = "";
	private InputStream inputProperties = null;
	private File fileProperties = null;
	private Properties propProperties = null;
	
	/**
	 * Shared by every instance; the same file reached once by classpath path and once as a File
	 * gets two separate entries, because the keys differ.
	 */
	private static Q70CacheProperties cacheProperties = Q70CacheProperties.getInstance();
    
	public Q70AdaptadorProperties(String path) throws Q70UtilidadesExcepcion{
		// Obtenemos el fichero de properties
		try{
			// On a cache hit nothing is read and inputProperties stays null.
			propProperties = Q70AdaptadorProperties.cacheProperties.getElement(path);
			if (propProperties == null){
				this.inputProperties = Q70GestorArranqueConfiguracion.getResourceAsStream(path);
				if (this.inputProperties == null){
					throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties");
				}else{
				 	propProperties = new Properties();
				 	propProperties.load(this.inputProperties);
				 	this.inputProperties.close();
					// The entry is stored only after a complete load, so a failed load leaves no
					// entry and the next adapter for that path tries again.
					Q70AdaptadorProperties.cacheProperties.setElement(path, propProperties);
				}
			}
		}catch (IOException ioExcepcion){
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties", ioExcepcion);
		}
	}

	public Q70AdaptadorProperties(File pathFile) throws Q70UtilidadesExcepcion{
		try{
			// The key is the absolute path, so a relative File and an absolute File naming the
			// same location share one entry.
			propProperties = (Q70AdaptadorProperties.cacheProperties.getElement(pathFile.getAbsolutePath()));
			if (propProperties == null){
			 	// Obtenemos el descriptor
				this.inputProperties = new FileInputStream(pathFile);
				if (this.inputProperties == null){
					throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties");
				}else{
			 		propProperties = new Properties();
			 		propProperties.load(this.inputProperties);
			 		this.inputProperties.close();
					Q70AdaptadorProperties.cacheProperties.setElement(pathFile.getAbsolutePath(), propProperties);
				}
			}
		}catch (IOException ioExcepcion){
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties", ioExcepcion);
		}
	}

	public Q70AdaptadorProperties(InputStream pathInputStream) throws Q70UtilidadesExcepcion{
		try{
			this.inputProperties = pathInputStream;
			// The cache key is the stream's hashCode written as decimal text.
			propProperties = Q70AdaptadorProperties.cacheProperties.getElement(Integer.toString(this.inputProperties.hashCode()));
			if (propProperties == null){
				if (this.inputProperties == null){
					throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties");
				}else{
					propProperties = new Properties();
					// Unlike the path and File constructors, this one leaves the caller's stream
					// open after loading.
					propProperties.load(this.inputProperties);
					Q70AdaptadorProperties.cacheProperties.setElement(Integer.toString(this.inputProperties.hashCode()), propProperties);
				}
			}
		}catch (IOException ioExcepcion){
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "Q70AdaptadorProperties", "No se encuentra el fichero de properties", ioExcepcion);
		}
	}

	
	/**
	 * Looks prop up in the set loaded by the constructor. An absent key and a key present with an
	 * empty value both raise Q70UtilidadesExcepcion, so a returned value is never null or empty.
	 */
	public String adaptorGetProperty(String prop) throws Q70UtilidadesExcepcion {
		String sProperty = "";
		sProperty = this.propProperties.getProperty(prop);
		if (sProperty == null || "".equals(sProperty)){
			throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_PROPERTIES", "Q70AdaptadorProperties", "adaptorGetProperty", "No se encuentra la propiedad en el fichero de properties");
		}else
			return sProperty;
	}// adaptorGetProperty
}
