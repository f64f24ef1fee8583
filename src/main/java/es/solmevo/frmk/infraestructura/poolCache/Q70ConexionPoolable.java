/*
 * A JDBC connection that can also be kept in a resource pool.
 */
package es.solmevo.frmk.infraestructura.poolCache;

import java.sql.Connection;

public interface Q70ConexionPoolable extends Connection, Q70RecursoPoolable {
    
}
