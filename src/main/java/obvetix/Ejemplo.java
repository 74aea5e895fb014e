/*
 * Runs a full demonstration against one database: it makes sure the database exists, connects to
 * it, rebuilds two tables, adds keys and a column, then inserts, updates, deletes and prints
 * records before closing. Every manager is built on the one connection returned by
 * conectarBaseDatos. The steps must run in this order: tables before keys, and the referenced
 * client row before the orders that point to it.
 */
package obvetix;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Ejemplo {
    private static final String BASE_DATOS = "obvetix_ejemplo";

    public static void main(String[] args) throws SQLException {
        // Abrir el servidor y crear la base de datos si aún no existe
        GestorBaseDatos gestorBaseDatos = new GestorBaseDatos();
        // Creation happens only when the name is not listed, so a repeated run reuses the existing
        // database.
        if (!gestorBaseDatos.listarBasesDatos().contains(BASE_DATOS)) {
            gestorBaseDatos.crearBaseDatos(BASE_DATOS);
            System.out.println("Base de datos '" + BASE_DATOS + "' creada.");
        }
        Connection conexion = gestorBaseDatos.conectarBaseDatos(BASE_DATOS);

        // Tablas: se eliminan primero para que una segunda ejecución también funcione
        GestorTablas gestorTablas = new GestorTablas(conexion);
        // pedidos goes first because, once its foreign key exists, clientes cannot be dropped
        // while pedidos still references it.
        gestorTablas.eliminarTabla("pedidos");
        gestorTablas.eliminarTabla("clientes");
        gestorTablas.crearTabla("clientes", new String[]{"id int", "nombre varchar"});
        gestorTablas.crearTabla("pedidos", new String[]{"id int", "cliente int", "producto varchar"});
        System.out.println("Tablas: " + gestorTablas.listarTablas(BASE_DATOS));

        // Claves y campos
        GestorCampos gestorCampos = new GestorCampos(conexion);
        // This gives clientes.id the key that the foreign key below points to.
        gestorCampos.crearClavePrimaria("clientes", "id");
        gestorCampos.crearClavePrimaria("pedidos", "id");
        // The last two arguments are null; in the tests they carry a cleanup statement and a new
        // column type.
        gestorCampos.crearClaveForanea("pedidos", "cliente", "clientes", "id", "fk_pedidos_clientes",
                "CASCADE", "CASCADE", null, null);
        gestorCampos.crearCampo("clientes", "ciudad", "VARCHAR(100)");
        System.out.println("Campos de clientes: " + gestorCampos.obtenerCampos("clientes"));

        // Registros
        GestorRegistros gestorRegistros = new GestorRegistros(conexion);
        // LinkedHashMap keeps the columns in the order they are put: id, nombre, ciudad.
        Map<String, String> cliente = new LinkedHashMap<>();
        cliente.put("id", "1");
        cliente.put("nombre", "Ana");
        cliente.put("ciudad", "Quito");
        gestorRegistros.insertarRegistro("clientes", cliente);
        // Each pair is an order id and a product, and both orders point to client 1, which was
        // inserted above.
        for (String[] pedido : new String[][]{{"1", "Libro"}, {"2", "Lámpara"}}) {
            Map<String, String> valores = new LinkedHashMap<>();
            valores.put("id", pedido[0]);
            valores.put("cliente", "1");
            valores.put("producto", pedido[1]);
            gestorRegistros.insertarRegistro("pedidos", valores);
        }
        // The set clause is written as SQL text and applies to the row whose id is 1.
        gestorRegistros.actualizarRegistro("clientes", "id", "1", new String[]{"ciudad = 'Lima'"});
        // This removes order 2, so the listing shows only order 1.
        gestorRegistros.eliminarRegistro("pedidos", Map.of("id", "2"));
        gestorRegistros.listarRegistros("clientes");
        gestorRegistros.listarRegistros("pedidos");

        gestorBaseDatos.cerrarConexion();
        System.out.println("Conexión cerrada.");
    }
}
