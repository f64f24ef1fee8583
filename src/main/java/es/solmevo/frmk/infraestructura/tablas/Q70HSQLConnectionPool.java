/*
 * Supplies a resource pool of JDBC connections: the constructor keeps the URL and credentials,
 * newResource opens and wraps a connection, and release closes one.
 */
package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.infraestructura.poolCache.Q70ConexionPoolableImpl;
import es.solmevo.frmk.infraestructura.poolCache.Q70PoolException;
import es.solmevo.frmk.infraestructura.poolCache.Q70RecursoPoolImpl;
import es.solmevo.frmk.infraestructura.poolCache.Q70RecursoPoolable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Q70HSQLConnectionPool extends Q70RecursoPoolImpl{

    private String user;
    private String password;
    private String url;

    public Q70HSQLConnectionPool(String id, String connectURI, String user, String password,
            int capacidadMaxima, int capacidadMinima, int tiempoTimeout){
        // The superclass receives the minimum capacity before the maximum, the reverse of this
        // constructor's parameter order.
        super(capacidadMinima, capacidadMaxima, tiempoTimeout);

        this.url = connectURI;
        this.user = user;
        this.password = password;

    }

    public Q70RecursoPoolable newResource() throws Q70PoolException {
        Connection connection = null;

        try{
            // Each call opens a separate connection through DriverManager with the stored URL and
            // credentials; a SQLException becomes a Q70PoolException that keeps it as cause.
            connection = DriverManager.getConnection(this.url, this.user,
                    this.password);
            return new Q70ConexionPoolableImpl(connection);

        }catch(SQLException e){

                throw new Q70PoolException(this.getClass().getName(), "getResource",
                                        "Error al obtener recurso del pool", e);

        }

   }


    protected void release(Q70RecursoPoolable recursoPoolable){


        // The cast assumes the resource is a Q70ConexionPoolableImpl, as newResource creates; any
        // other type throws ClassCastException.
        Q70ConexionPoolableImpl conexionPoolable = (Q70ConexionPoolableImpl)recursoPoolable;
        try{
            conexionPoolable.close();
        }catch(SQLException e){

        }

   }
}
