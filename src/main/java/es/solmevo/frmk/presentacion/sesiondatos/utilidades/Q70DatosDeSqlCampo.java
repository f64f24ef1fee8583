/*
 * Serializable value object describing one SQL column: its name and type, the name of the matching
 * context entry, whether it is a key and whether it is excluded from persistence. Values are set
 * only by the constructor and read through getters; the class offers no setters.
 */
package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import java.io.Serializable;

public class Q70DatosDeSqlCampo implements Serializable {
  
    private String nombreSqlCampo,  tipoSqlCampo, nombreContextoEquivalente;

    private boolean isKey, isNoPersistente;

    
    
    /**
     * Arguments are stored as given, with no checks, so nulls are accepted.
     */
    public Q70DatosDeSqlCampo(String nombreSqlCampo,  String tipoSqlCampo, String nombreContextoEquivalente,boolean isKey, boolean isNoPersistente){
        this.nombreSqlCampo = nombreSqlCampo;
        this.tipoSqlCampo = tipoSqlCampo;
        this.nombreContextoEquivalente = nombreContextoEquivalente;
        this.isKey = isKey;
        this.isNoPersistente = isNoPersistente;
    }

    /**
     * @return the isNoPersistente
     */
    public boolean isNoPersistente() {
        return isNoPersistente;
    }

    /**
     * @return the isKey
     */
    public boolean isKey() {
        return isKey;
    }

    /**
     * @return the nombreContextoEquivalente
     */
    public String getNombreContextoEquivalente() {
        return nombreContextoEquivalente;
    }

    /**
     * @return the nombreSqlCampo
     */
    public String getNombreSqlCampo() {
        return nombreSqlCampo;
    }

    /**
     * @return the tipoSqlCampo
     */
    public String getTipoSqlCampo() {
        return tipoSqlCampo;
    }

}
