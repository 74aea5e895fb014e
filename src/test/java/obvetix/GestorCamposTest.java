/*
 * Tests the field manager: adding and removing columns, the list of valid types, composite primary
 * keys, a foreign key with a cleanup statement and a type change, false results on missing tables,
 * and column lookup limited to the connection's own database.
 */
package obvetix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GestorCamposTest extends PruebaConBaseDatos {

    @Test
    void creaYEliminaCampos() {
        // The table must exist before columns can be added to it.
        new GestorTablas(conexion).crearTabla("personas", new String[]{"id int"});
        GestorCampos gestorCampos = new GestorCampos(conexion);
        assertTrue(gestorCampos.crearCampo("personas", "edad", "INT"));
        assertEquals(List.of("id", "edad"), gestorCampos.obtenerCampos("personas"));
        assertTrue(gestorCampos.eliminarCampo("personas", "edad"));
        assertEquals(List.of("id"), gestorCampos.obtenerCampos("personas"));
        // obtenerTiposValidos is static and needs no connection.
        assertTrue(Arrays.asList(GestorCampos.obtenerTiposValidos()).containsAll(List.of("INT", "VARCHAR", "DATE")));
    }

    @Test
    void creaClavesPrimariasYForanea() throws Exception {
        GestorTablas gestorTablas = new GestorTablas(conexion);
        // autores gets a composite primary key on (id, pais), so getPrimaryKeys must return at
        // least two rows.
        gestorTablas.crearTabla("autores", new String[]{"id int", "pais int"});
        // El tipo dado iguala la columna de origen a la referenciada antes de crear la clave
        gestorTablas.crearTabla("libros", new String[]{"id int", "autor bigint"});
        GestorCampos gestorCampos = new GestorCampos(conexion);
        assertTrue(gestorCampos.crearClavePrimaria("autores", "id", "pais"));
        assertTrue(gestorCampos.crearClavePrimaria("libros", "id"));
        ResultSet claves = conexion.getMetaData().getPrimaryKeys(baseDatos, null, "autores");
        assertTrue(claves.next() && claves.next());

        ejecutar("INSERT INTO autores VALUES (1, 1)");
        // The row (2, NULL) would clash with NOT NULL; the eighth argument deletes it first, which
        // leaves 1 record.
        ejecutar("INSERT INTO libros VALUES (1, 1), (2, NULL)");
        assertTrue(gestorCampos.crearClaveForanea("libros", "autor", "autores", "id", "fk_libros_autores",
                "CASCADE", "CASCADE", "DELETE FROM libros WHERE autor IS NULL", "INT NOT NULL"));
        GestorRegistros gestorRegistros = new GestorRegistros(conexion);
        assertEquals(1, gestorRegistros.obtenerRegistros("libros").size());
        ResultSet autor = conexion.getMetaData().getColumns(baseDatos, null, "libros", "autor");
        assertTrue(autor.next());
        assertEquals("NO", autor.getString("IS_NULLABLE"));

        // ON UPDATE CASCADE turns the book's autor from 1 into 5.
        ejecutar("UPDATE autores SET id = 5");
        assertArrayEquals(new String[]{"1", "5"}, gestorRegistros.obtenerRegistros("libros").get(0));
        // ON DELETE CASCADE removes the book together with its author.
        ejecutar("DELETE FROM autores");
        assertEquals(0, gestorRegistros.obtenerRegistros("libros").size());
    }

    @Test
    void erroresDeCampos() {
        GestorCampos gestorCampos = new GestorCampos(conexion);
        // A missing table gives false instead of an exception.
        assertFalse(gestorCampos.crearCampo("no_existe", "edad", "INT"));
        assertFalse(gestorCampos.crearClavePrimaria("no_existe", "id"));
    }

    @Test
    void camposSoloDeLaBaseDeLaConexion() throws Exception {
        String otra = baseDatos + "_otra";
        // The second database holds a table with the same name but columns x and y, so both
        // managers must return only id and nombre from the connection's own database.
        ejecutar("CREATE DATABASE " + otra);
        try {
            ejecutar("CREATE TABLE " + otra + ".clientes (x INT, y INT)");
            new GestorTablas(conexion).crearTabla("clientes", new String[]{"id int", "nombre varchar"});
            assertEquals(List.of("id", "nombre"), new GestorCampos(conexion).obtenerCampos("clientes"));
            assertEquals(List.of("id", "nombre"), new GestorTablas(conexion).listarCampos("clientes"));
        } finally {
            ejecutar("DROP DATABASE " + otra);
        }
    }
}
