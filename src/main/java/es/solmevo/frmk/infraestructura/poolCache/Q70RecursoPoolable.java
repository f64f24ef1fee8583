package es.solmevo.frmk.infraestructura.poolCache;

/**
 * Interfaz para obtener los recursos que son poolables, pueden ser un objeto,
 * un canal, etc.
 * 
 */
public interface Q70RecursoPoolable{

}
