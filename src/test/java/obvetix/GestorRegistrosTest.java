/*
 * Tests the record manager: inserting, updating and deleting by conditions, reading columns and
 * rows as string arrays, printing a table, and an SQLException for an unknown column. Each test
 * builds its table with GestorTablas in the shared disposable database.
 */
package obvetix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GestorRegistrosTest extends PruebaConBaseDatos {

    @Test
    void insertaActualizaYEliminaRegistros() throws Exception {
        new GestorTablas(conexion).crearTabla("notas", new String[]{"id int", "texto varchar"});
        GestorRegistros gestorRegistros = new GestorRegistros(conexion);
        // Map.of has no fixed iteration order, so this insert works only if each value is paired
        // with its own key's column.
        gestorRegistros.insertarRegistro("notas", Map.of("id", "1", "texto", "hola"));
        gestorRegistros.insertarRegistro("notas", Map.of("id", "2", "texto", "adiós"));
        // Row 1's text becomes "editada", so the delete below (id 1, texto "hola") matches
        // nothing, while the delete for row 2 matches; one row, (1, editada), remains.
        gestorRegistros.actualizarRegistro("notas", "id", "1", new String[]{"texto = 'editada'"});
        // Solo se elimina el registro que cumple todas las condiciones
        gestorRegistros.eliminarRegistro("notas", Map.of("id", "1", "texto", "hola"));
        gestorRegistros.eliminarRegistro("notas", Map.of("id", "2", "texto", "adiós"));
        List<String[]> registros = gestorRegistros.obtenerRegistros("notas");
        assertEquals(1, registros.size());
        assertArrayEquals(new String[]{"1", "editada"}, registros.get(0));
    }

    @Test
    void listaYObtieneRegistrosYColumnas() throws Exception {
        new GestorTablas(conexion).crearTabla("letras", new String[]{"id int", "letra varchar"});
        // The NULL checks that a SQL null comes back as a Java null in the array.
        ejecutar("INSERT INTO letras VALUES (1, 'a'), (2, NULL)");
        GestorRegistros gestorRegistros = new GestorRegistros(conexion);
        assertEquals(List.of("id", "letra"), gestorRegistros.obtenerColumnas("letras"));
        List<String[]> registros = gestorRegistros.obtenerRegistros("letras");
        assertArrayEquals(new String[]{"1", "a"}, registros.get(0));
        assertArrayEquals(new String[]{"2", null}, registros.get(1));

        PrintStream salidaOriginal = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The output is captured as UTF-8 and decoded as UTF-8, and System.out is restored in
        // finally.
        System.setOut(new PrintStream(salida, true, "UTF-8"));
        try {
            gestorRegistros.listarRegistros("letras");
        } finally {
            System.setOut(salidaOriginal);
        }
        // The output is a header line, then one line per row with the values joined by ", ", and a
        // null printed as "null".
        assertEquals(List.of("Registros en la tabla 'letras':", "1, a", "2, null"),
                salida.toString("UTF-8").lines().toList());
    }

    @Test
    void insertarEnColumnaInexistenteLanzaExcepcion() {
        new GestorTablas(conexion).crearTabla("vacia", new String[]{"id int"});
        // Unlike GestorCampos, which returns false, an unknown column here makes the call throw
        // SQLException.
        assertThrows(SQLException.class,
                () -> new GestorRegistros(conexion).insertarRegistro("vacia", Map.of("no_existe", "1")));
    }
}
