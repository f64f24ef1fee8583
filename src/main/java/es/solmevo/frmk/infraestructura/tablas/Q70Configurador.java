package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;

import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * Clase que permite el acceso a la configuración de las tablas a través de
 * fichero de configuración. Es una clase auxiliar que sirve para leer el
 * fichero de configuración y generar los objetos correspondientes. Implementa
 * la interface es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable
 * que obliga a definir los métodos auxiliares.
 * </p>
 */
public class Q70Configurador implements Q70Configurable{

	//catalogo gestionado
	private Q70Catalogo catalogo;
	//tabla leida del fichero de configuración.
	Q70Tabla tabla;
	//map auxiliar
	HashMap mapa;
	//nombre del fichero de configuración.
	String fichero;
	//Estructura que almacena los variables del idioma desde el fichero
	HashMap localesCodigo;
//	Estructura que almacena los variables del idioma desde el fichero
	HashMap localesColumna;
//	Estructura que almacena los campos multilenguaje que en el fichero de configuración estan en columnas diferentes
	HashMap grupoLocalesColumna;
	//Estructura que almacena los datos para la internacionalizaci&oacute;n
	HashMap internac;
	//variable para guardar el nombre de la columna en la que se almacena el lenguaje
	String colLenguaje;

	//Constructor
	public Q70Configurador(String str){
		fichero = str;
	}

	/**
	 * Método que genera el objeto de la clase
	 * es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador y lanza el método
	 * que genera la configuración de las tablas.
	 */
	public void lanzarConfigurador(){
		//en primer lugar obtenemos el fichero de configuración por medio del gestor de arranque
		//utilizando el método getResourceAsStream pasandole por parámetro el nombre del fichero
		InputStream in = Q70GestorArranqueConfiguracion.getResourceAsStream(fichero);
		//creación del objeto de la clase es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador
		//pasandole por parámetros el objeto que implementa Q70Configurable (esta clase) y el
		//fichero de configuración.
		es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador conf =
				new es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador(this, in);
		// Any exception raised while processing the file is only printed. lanzarConfigurador never
		// passes it on to its caller.
		try{
			//ejecución del metodo que genera la configuración de las tablas
			conf.generateConfiguration();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * implementación auxiliar sin utilidad. Se ejecuta antes de
	 * empezar a procesar el fichero de configuración.
	 */
	public void beginConfiguration(){
		//-- Si queremos empezar el acceso debemos establecer todo lo que deseemos configurar antes de
		//ejecutar el generador de la configuración.
	}


	/**
	 * Método que se ejecutará cuando termine el procesamiento del fichero
	 */
	public void endConfiguration(){
		//Una vez que se ha generado la configuración, podemos acceder mediante el gestor de tablas
		//al catálogo de tablas que previamente hemos configurado
		Q70GestorTablasCodigos gestorTablasCodigos=Q70GestorTablasCodigos.getSingleton();
		//establecemos el catálogo que hemos generado
		gestorTablasCodigos.setCatalog(catalogo);
	}

	/**
	 * Método que se ejecuta cuando se procesa la etiqueta 'lista'
	 * @param content  Nombre de la lista
	 * @param path   Ruta en la que se encuentra el contenido
	 * @param attributes  Atributos del elemento
	 */
	public void beginList(String content, String path, String attributes){

		// The callbacks depend on element order. "/lista" must come first so that catalogo exists,
		// and "/lista/estructura" creates tabla before its nested lists and properties use it.
		if (path.equals("/lista")){
			//En primer lugar se crea el bean 'catalogo' pasandole por parametro el nombre que tiene
			catalogo = new Q70Catalogo(content);
		}
		else if(path.equals("/lista/estructura/lista")){
			//este if genera un HashMap vacío. Esta estructura es para almacenar los nombre de los locales para los distintos
			// idiomas, pero solo se genera cuando se trata de un tipo de Multilenguaje Vertical.
			if(content.equals(Q70Constantes.MULTILENGUAJE_VERTICAL)){
				// A vertical type gets a map of locale names. A horizontal type gets a map of
				// per-column locale maps. Any other content creates no map but is still stored as
				// the table's type.
				localesCodigo = new HashMap();
			}//este if genera un HashMap vacío. Esta estructura es para almacenar las estructuras que se vayan definiendo si
			//se trata de un Multilenguaje Horizontal
			else if (content.equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
				grupoLocalesColumna = new HashMap();
			}
			//almacenamos en la tabla el tipo de multilenguaje que tienen.
			tabla.setMultilanguage(content);
		}
	}

	/**
	 * Método que se ejecuta al finalizar la etiqueta de la lista.
	 * @param content  Nombre de la lista
	 * @param path   Ruta en la que se encuentra el contenido
	 * @param attributes  Atributos del elemento
	 */
	public void endList(String content, String path, String attributes){

		// Hands the map built since beginList to the table by reference. The next list of that
		// type creates a fresh map.
		if (path.equals("/lista/estructura/lista")){
			if(content.equals(Q70Constantes.MULTILENGUAJE_VERTICAL)){
				tabla.setLanguages(localesCodigo);
			}else if(content.equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
				tabla.setFields(grupoLocalesColumna);
			}
		}
	}


	/**
	 * Método que se ejecuta en la etiquta derivada de estructura
	 * @param content  Nombre de la lista
	 * @param path   Ruta en la que se encuentra el contenido
	 * @param attributes  Atributos del elemento
	 */
	public void beginStructure(String content, String path, String attributes){

		// The name is lower-cased here and again in endStructure. tabla stays the current table
		// until the next one begins.
		if (path.equals("/lista/estructura")){
			String clave = content.toLowerCase();
			tabla = new Q70Tabla(clave);
		}else if(path.equals("/lista/estructura/lista/estructura")){
			// Relies on beginList having already set this table's multilanguage type.
			if(tabla.getMultilenguaje().equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
				localesColumna = new HashMap();
			}
		}else if(path.equals("/lista/estructura/estructura")){
			internac = new HashMap();
		}
	}


	/**
	 * Método que se ejecuta al finalizar el elemento estructura
	 */
	public void endStructure(String content, String path, String attributes){
		if (path.equals("/lista/estructura")){
			// The table is registered only when its structure closes, after all its properties are
			// read. A repeated name replaces the earlier table.
			catalogo.addTable(content.toLowerCase(), tabla);
		}else if(path.equals("/lista/estructura/lista/estructura")){
			if(tabla.getMultilenguaje().equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
				// Each column structure stores its locale map under the structure's content.
				grupoLocalesColumna.put(content, localesColumna);
			}
		}else if(path.equals("/lista/estructura/estructura")){
			// Only codigo, literal and tipoCodigo are stored, and repeats overwrite, so size 3
			// means all three are present. An incomplete map is still set on the table. The
			// warning appears only when the internal log is enabled.
			if (internac.size()!=3 && Q70LogInterno.isEnabled()){
				Q70LogInterno.log("****************************************************************************************************************************************************");
				Q70LogInterno.log("La internacionalización para la tabla '" + tabla.getNameTabla().toUpperCase() +
								"' no se ha cargado correctamente. Se deben definir las propiedades: 'codigo', 'literal' y 'tipoCodigo'");
				Q70LogInterno.log("****************************************************************************************************************************************************");
		}
			tabla.setInternationalization(internac);
	}
 }

	/**
	 * Método que supervisa las propiedades (valores) indicados en el fichero de configuración.
	 */
	public void beginProperty(String content, String value, String path, String attributes){

		//En primer lugar se almacenan todas las propiedades (valores) correspondientes al catálogo
		if(path.equals("/propiedad")){
			// Integer.parseInt throws NumberFormatException on non-numeric text. These properties
			// need "/lista" to have created catalogo first.
			if(content.equals(Q70Constantes.TAM_MAX_POOLHSQL)){
				catalogo.setMaxPoolHsql(Integer.parseInt(value));
				}
			else if (content.equals(Q70Constantes.TAM_MIN_POOLHSQL)){
				catalogo.setMinPoolHsql(Integer.parseInt(value));
				}
			else if (content.equals(Q70Constantes.TIMEOUT_POOLHSQL)){
				catalogo.setTimeoutHsql(Integer.parseInt(value));
				}
		}else if (path.equals("/lista/estructura/propiedad")){
			// alias is tested outside the else-if chain below. The names differ, so at most one
			// branch matches. Unknown property names are ignored.
			if(content.equals(Q70Constantes.ALIAS)){
				tabla.setAlias(value);
			}
			if (content.equals(Q70Constantes.EN_MEMORIA))
				tabla.setInMem(value);
			else if (content.equals(Q70Constantes.CARGADA))
				tabla.setLoaded(value);
			else if (content.equals(Q70Constantes.DATASOURCE))
				tabla.setDataSource(value);
			else if (content.equals(Q70Constantes.INDICES))
			    tabla.setIndices(value);

		}else if (path.equals("/lista/estructura/lista/propiedad")){
			if(content.equals(Q70Constantes.NOMBRE_COLUMNA)){
				tabla.setColNameLanguage(value);
			}
		}
		// En este nivel comienzan a escribirse los 'nombres de locales'. En el caso de tratarse de un
		// Multilenguaje Vertical se escriben en el HashMap localesCodigo. En el caso de tratarse de
		// un Multilenguaje Horizontal se escriben en el HashMap localesColumna
		else if (path.equals("/lista/estructura/lista/estructura/propiedad")){
			// Any type other than horizontal writes into localesCodigo, which only the vertical
			// branch of beginList creates.
			if(tabla.getMultilenguaje().equals(Q70Constantes.MULTILENGUAJE_HORIZONTAL)){
				localesColumna.put(content, value);
			}else{
				localesCodigo.put(content, value);
			}
		// Para la Internacionalización
		}else if (path.equals("/lista/estructura/estructura/propiedad")){
			// Keeping only these three keys is what makes the size check in endStructure
			// meaningful.
			if (content.equals(Q70Constantes.CODIGO) || content.equals(Q70Constantes.LITERAL) || content.equals(Q70Constantes.TIPO_CODIGO)){
				internac.put(content,value);
			}
		}
	}



	/**
	 * Método auxiliar relativo al procesamiento del fichero. No se va a utilizar.
	 * Se ejecuta cuando termina la etiqueta 'property'
	 */
	public void endProperty(String content, String key, String value){
	}
 }
