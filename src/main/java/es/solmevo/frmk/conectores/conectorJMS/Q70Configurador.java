package es.solmevo.frmk.conectores.conectorJMS;

import es.solmevo.frmk.conectores.Q70ConfiguradorConector;

import java.util.HashMap;

/**
 * Reads the configuration events and collects, per ubicacion, the configured
 * topicConnectionFactory name; other events go to the base configurator.
 */
public class Q70Configurador extends Q70ConfiguradorConector {

    /** Destinations configurados. */
    private HashMap ubicaciones = new HashMap();

    /** Nombre actual de la ubicación. */
    private String nombreUbicacion;

    /**
     * Constructor de la clase.
     * 
     * @param fichero
     *            Fichero de configuración.
     */
    public Q70Configurador(String fichero) {
        super(fichero);
    }

    /**
     * Evento de comienzo de estructura.
     * 
     * @param nombreEstructura
     *            Nombre de la estructura.
     * @param rutaEstructura
     *            Ruta.
     * @param uriEstructura
     *            Uri.
     */
    public void beginStructure(final String nombreEstructura,
            final String rutaEstructura, final String uriEstructura) {
        // Only structures directly under the list set the current ubicacion; later properties are
        // attributed to the latest such structure.
        if (rutaEstructura.equals("/lista/estructura")) {
            nombreUbicacion = nombreEstructura;
        }
        super.beginStructure(nombreEstructura, rutaEstructura, uriEstructura);
    }

    /**
     * Evento de comienzo de propiedad.
     * 
     * @param nombrePropiedad
     *            Nombre de la propiedad.
     * @param valorPropiedad
     *            Valor de la propiedad.
     * @param rutaPropiedad
     *            Ruta.
     * @param uriPropiedad
     *            Uri.
     */
    public void beginProperty(final String nombrePropiedad,
            final String valorPropiedad, final String rutaPropiedad,
            final String uriPropiedad) {

        // Properties at this path never reach the base class; names other than
        // topicConnectionFactory are dropped.
        if (rutaPropiedad.equals("/lista/estructura/propiedad")) {

            // Guardamos los topicFactory configurados
            if (nombrePropiedad.equals("topicConnectionFactory")) {
                // A repeated value for the same structure overwrites the earlier one.
                ubicaciones.put(nombreUbicacion, valorPropiedad);
            }
        } else {
            super.beginProperty(nombrePropiedad, valorPropiedad,
                    rutaPropiedad, uriPropiedad);
        }
    }

    /**
     * Devuelve las ubicaciones.
     * 
     * @return HashMap con las ubicaciones.
     */
    public HashMap getDestinations() {
        // Returns the internal map itself, which the connector then uses directly.
        return ubicaciones;
    }
}
