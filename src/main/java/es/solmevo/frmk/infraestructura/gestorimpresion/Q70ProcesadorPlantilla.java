package es.solmevo.frmk.infraestructura.gestorimpresion;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Replaces $$$name$$$ markers in a text template with values from the "datosImpresion" map of the
 * context. A block $$$COLECCION=name$$$ ... $$$COLECCION$$$ is emitted once per item of that
 * collection.
 */
public class Q70ProcesadorPlantilla {

// ==========================================
// ------------- 1- ATRIBUTOS ---------------
// ==========================================
	private static final String ESCAPE = "$$$";
	private static final String ESCAPE_COLECCION = "$$$COLECCION";
	private static final String IDENTIFICADOR_COLECCION = "COLECCION=";
	
// ==========================================
// 2- Q70ProcesadorPlantilla(): CONSTRUCTOR
// ==========================================
	public Q70ProcesadorPlantilla() {
	
	}

// ==========================================
// 3- Q70ProcesadorPlantilla: MÉTODOS DE PROCESADO
// ==========================================
	public InputStream procesar(InputStream isPlantilla, Q70ContextoEJIE contextoEJIE) throws Exception{
		return this.procesar(isPlantilla, contextoEJIE, 0, null);
	}
	
	/**
	 * Reads the whole stream and closes it, although the caller opened it. Bytes are decoded with
	 * the platform default charset, the same one used to encode the result.
	 */
	private InputStream procesar(InputStream isPlantilla, Q70ContextoEJIE contextoEJIE, int indexItemColeccion, String nombreColeccion) throws Exception{
		// Lectura de la plantilla
		String plantilla = null;		
		// Se lee hasta el final: available() puede ser menor que el contenido
		ByteArrayOutputStream contenido = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int leidos; (leidos = isPlantilla.read(buffer)) > 0;)
			contenido.write(buffer, 0, leidos);
		isPlantilla.close();
		plantilla = new String(contenido.toByteArray());

		// Procesamiento de la plantilla
		return this.procesar(plantilla, contextoEJIE, indexItemColeccion, nombreColeccion);
	}

	private InputStream procesar(String plantilla, Q70ContextoEJIE contextoEJIE, int indexItemColeccion, String nombreColeccion) throws Exception{
		String resultado = "";
		String texto = null;
		String identificador = null;
		int posInicio = -1;
		// Starts at minus the marker length so the first search begins at offset 0 (-3 + 3 = 0).
		int posFin = -ESCAPE.length();
		boolean continuar = true;

		HashMap datos = (HashMap)contextoEJIE.get("datosImpresion");

		while (continuar){
			// Obtenemos la posicion del siguiente identificador
			posInicio = plantilla.indexOf(ESCAPE, posFin + ESCAPE.length());

			// En caso de que no haya más identificadores, añadir el resto del documento completo y terminar el bucle
			if (posInicio < 0){
				resultado = resultado + plantilla.substring(posFin + ESCAPE.length());
				break;
			}

			// Recuperamos el texto anterior al identificador (si hay)
			resultado = resultado + plantilla.substring(posFin + ESCAPE.length(), posInicio);

			// Posición del cierre del identificador
			posFin = plantilla.indexOf(ESCAPE, posInicio + ESCAPE.length());

			// Every opening $$$ needs a closing $$$; without one posFin is -1 and substring
			// throws.
			identificador = plantilla.substring(posInicio + ESCAPE.length(), posFin);
			if (isColeccion(identificador)){
				// Para colecciones procesar el sub_doumento
				int posFinColeccion = plantilla.indexOf(ESCAPE_COLECCION, posInicio + ESCAPE_COLECCION.length());
				// The block ends at the first $$$COLECCION after the opening marker, so blocks are
				// not nested.
				String subPlantilla = plantilla.substring(posFin + ESCAPE.length(), posFinColeccion);

				// Obtener el nombre de la coleccion
				String nombreColeccionNuevo = getNombreColeccion(identificador);
	
				// Obtener datos
				Collection datosColeccion = (Collection)datos.get(nombreColeccionNuevo);
				// A collection missing from the data map counts as zero items, so its block
				// produces no output.
				int size = 0;
				if (datosColeccion != null){
					size = datosColeccion.size(); 
				}
				
				for (int indiceItem = 0; indiceItem < size; indiceItem++){
					InputStream isItem = procesar(subPlantilla, contextoEJIE, indiceItem, nombreColeccionNuevo);
					// The recursive call returns a ByteArrayInputStream, whose available() is its
					// full length, so one read gets the whole item.
					byte[] buffer = new byte[isItem.available()];
					isItem.read(buffer);
					isItem.close();

					resultado = resultado + new String(buffer);
				}
				// Actualizar posFin para que pase al siguiente
				posFin = plantilla.indexOf(ESCAPE, posFinColeccion + ESCAPE.length());
			}else{
				// Recuperar el identificador y reemplazarlo por su valor
				resultado = resultado + getDato(datos, identificador, nombreColeccion, indexItemColeccion);
			}
		}
		
		return new ByteArrayInputStream(resultado.getBytes());
	}
	
	
// ==========================================
// 4- Q70ProcesadorPlantilla: MÉTODOS AUXILIARES
// ==========================================
	private boolean isColeccion(String identificador){
		return identificador.startsWith(IDENTIFICADOR_COLECCION);
	}
	
	private String getNombreColeccion(String identificador){
		return identificador.substring(IDENTIFICADOR_COLECCION.length());
	}

	
	/**
	 * Outside a collection, looks in the top-level map and falls back to the application property
	 * group PROCESADOR_PLANTILLA_IMPRESION under the same key. Inside one, reads item
	 * indexItemColeccion of the named List, which must be a HashMap of String values, with no
	 * fallback. Any exception is printed and gives null.
	 */
	private String getDato(HashMap datos, String identificador, String nombreColeccion, int indexItemColeccion) throws Exception{
		String dato = null;
		try{
			if (nombreColeccion == null){
				Object objetoDato = null;
	
				//Si es undato básico
				objetoDato = datos.get(identificador);
	
				if (objetoDato == null){
					//Si no se ha encontrado objeto como dato
					// RECUPERAR VALOR ALTERNATIVO DE application.properties
					dato = Q70GestorArranqueConfiguracion.getApplicationProperty("PROCESADOR_PLANTILLA_IMPRESION", null, identificador);
				}else{
					dato = objetoDato.toString();
				}
			}else{
				dato = (String)((HashMap)((List)datos.get(nombreColeccion)).get(indexItemColeccion)).get(identificador);
			}
		}catch(Exception e){
			e.printStackTrace();
			dato = null;
		}
		
		return dato;
	}
}
