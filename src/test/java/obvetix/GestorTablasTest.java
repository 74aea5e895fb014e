/*
 * Tests the table manager: creating, listing, renaming and dropping tables, reading their columns,
 * mapping a bare varchar to a column type, and the boolean result for a duplicate table or a
 * missing one.
 */
package obvetix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class GestorTablasTest extends PruebaConBaseDatos {

    @Test
    void creaListaRenombraYEliminaTablas() throws Exception {
        GestorTablas gestorTablas = new GestorTablas(conexion);
        assertTrue(gestorTablas.crearTabla("productos", new String[]{"id int", "nombre varchar"}));
        assertEquals(List.of("productos"), gestorTablas.listarTablas(baseDatos));
        assertEquals(List.of("id", "nombre"), gestorTablas.listarCampos("productos"));
        // A "varchar" given without a length must come out as VARCHAR with size 255.
        ResultSet columna = conexion.getMetaData().getColumns(baseDatos, null, "productos", "nombre");
        assertTrue(columna.next());
        assertEquals("VARCHAR", columna.getString("TYPE_NAME"));
        assertEquals(255, columna.getInt("COLUMN_SIZE"));

        assertTrue(gestorTablas.actualizarNombreTabla("productos", "articulos"));
        // After the rename, only the new name is listed.
        assertEquals(List.of("articulos"), gestorTablas.listarTablas(baseDatos));
        assertTrue(gestorTablas.eliminarTabla("articulos"));
        assertEquals(List.of(), gestorTablas.listarTablas(baseDatos));
    }

    @Test
    void erroresDeTablas() {
        GestorTablas gestorTablas = new GestorTablas(conexion);
        assertTrue(gestorTablas.crearTabla("repetida", new String[]{"id int"}));
        // Creating a table that already exists returns false.
        assertFalse(gestorTablas.crearTabla("repetida", new String[]{"id int"}));
        assertTrue(gestorTablas.eliminarTabla("repetida"));
        // DROP TABLE IF EXISTS: eliminar una tabla que no existe no es un error
        assertTrue(gestorTablas.eliminarTabla("no_existe"));
    }
}
