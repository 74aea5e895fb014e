/*
 * Base for the database test classes: before the tests run, it names a database after the test
 * class, drops any leftover of that name, creates it and connects to it; after all tests, it drops
 * the database and closes the manager. Its static fields are shared by every test in a subclass.
 */
package obvetix;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;

// Cada clase de prueba trabaja en una base de datos desechable propia, que se elimina al final
abstract class PruebaConBaseDatos {
    protected static GestorBaseDatos gestorBaseDatos;
    protected static Connection conexion;
    protected static String baseDatos;

    @BeforeAll
    static void crearBaseDatosDePrueba(TestInfo informacion) throws SQLException {
        // For GestorCamposTest the name is prueba_gestorcampostest.
        baseDatos = "prueba_" + informacion.getTestClass().get().getSimpleName().toLowerCase();
        gestorBaseDatos = new GestorBaseDatos();
        // The server connection is used first, so that ejecutar can drop the database before any
        // database is selected.
        conexion = gestorBaseDatos.obtenerConexionActual();
        // This clears a database left behind by an interrupted earlier run.
        ejecutar("DROP DATABASE IF EXISTS " + baseDatos);
        gestorBaseDatos.crearBaseDatos(baseDatos);
        // From here on, conexion points to the new database, and ejecutar runs there.
        conexion = gestorBaseDatos.conectarBaseDatos(baseDatos);
    }

    @AfterAll
    static void eliminarBaseDatosDePrueba() throws SQLException {
        ejecutar("DROP DATABASE " + baseDatos);
        gestorBaseDatos.cerrarConexion();
    }

    static void ejecutar(String consulta) throws SQLException {
        // executeUpdate is used, so this suits only statements that return no result set.
        conexion.createStatement().executeUpdate(consulta);
    }
}
