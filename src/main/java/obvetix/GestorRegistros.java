/*
 * Inserts, updates, deletes and reads table rows over a connection supplied by the caller. The
 * write methods build the statement text from table and column names, then bind row values as
 * string parameters of a PreparedStatement. The read methods run SELECT * or SHOW COLUMNS and turn
 * every column into a string. The three write methods and listarRegistros throw SQLException to
 * the caller. obtenerRegistros and obtenerColumnas instead print the error and return what was
 * collected so far.
 */
package obvetix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GestorRegistros {
    private final Connection conexion;

    public GestorRegistros(Connection conexion) {
        this.conexion = conexion;
    }

    public void insertarRegistro(String nombreTabla, Map<String, String> nuevosValores) throws SQLException {
        StringBuilder columnas = new StringBuilder();
        StringBuilder valores = new StringBuilder();

        List<String> nombresColumnas = new ArrayList<>();
        List<String> valoresColumnas = new ArrayList<>();

        // Names and values are added in the same pass, so position i in both lists belongs to the
        // same column, whatever order the map iterates in.
        for (Map.Entry<String, String> entrada : nuevosValores.entrySet()) {
            nombresColumnas.add(entrada.getKey());
            valoresColumnas.add(entrada.getValue());
        }

        columnas.append(String.join(", ", nombresColumnas));
        // Los valores se envían como parámetros de la sentencia preparada
        valores.append(String.join(", ", Collections.nCopies(valoresColumnas.size(), "?")));

        // For a map {color=rojo, peso=4} iterating in that order, this gives "INSERT INTO t
        // (color, peso) VALUES (?, ?)", and rojo and 4 are then bound to parameters 1 and 2. An
        // empty map yields "() VALUES ()".
        String consulta = "INSERT INTO " + nombreTabla + " (" + columnas.toString() + ") VALUES (" + valores.toString() + ")";

        try (PreparedStatement sentencia = conexion.prepareStatement(consulta)) {
            for (int i = 0; i < valoresColumnas.size(); i++) {
                // Every value is bound as a string, and the server converts it to the column's
                // type.
                sentencia.setString(i + 1, valoresColumnas.get(i));
            }
            sentencia.executeUpdate();
        }
    }

    /**
     * Each valores entry is a complete "columna = valor" fragment placed into SET verbatim; only
     * the key value is bound. For {"precio = 10", "stock = 3"} with key id, the text is "UPDATE t
     * SET precio = 10, stock = 3 WHERE id = ?". An empty array leaves nothing after SET, and the
     * server rejects the statement.
     */
    public void actualizarRegistro(String nombreTabla, String primaryKey, String primaryValue, String[] valores)
            throws SQLException {
        StringBuilder constructorConsulta = new StringBuilder();
        constructorConsulta.append("UPDATE ").append(nombreTabla).append(" SET ");
        for (int i = 0; i < valores.length; i++) {
            constructorConsulta.append(valores[i]);
            if (i < valores.length - 1) {
                constructorConsulta.append(", ");
            }
        }
        constructorConsulta.append(" WHERE ").append(primaryKey).append(" = ?");
        try (PreparedStatement sentencia = conexion.prepareStatement(constructorConsulta.toString())) {
            sentencia.setString(1, primaryValue);
            sentencia.executeUpdate();
        }
    }

    /**
     * Conditions are joined with AND in map order. For example, {id=7, tipo=a} becomes "DELETE
     * FROM t WHERE id = ? AND tipo = ?", with 7 and a bound in that order.
     */
    public void eliminarRegistro(String nombreTabla, Map<String, String> valoresCampo) throws SQLException {
        StringBuilder clausulaWhere = new StringBuilder();
        List<String> valoresWhere = new ArrayList<>();
        for (Map.Entry<String, String> entrada : valoresCampo.entrySet()) {
            String nombreCampo = entrada.getKey();
            String valor = entrada.getValue();

            if (clausulaWhere.length() > 0) {
                clausulaWhere.append(" AND ");
            }

            clausulaWhere.append(nombreCampo).append(" = ?");
            valoresWhere.add(valor);
        }

        String consulta = "DELETE FROM " + nombreTabla;
        // An empty map adds no WHERE clause, so every row of the table is deleted.
        if (clausulaWhere.length() > 0) {
            consulta += " WHERE " + clausulaWhere.toString();
        }

        try (PreparedStatement sentencia = conexion.prepareStatement(consulta)) {
            for (int i = 0; i < valoresWhere.size(); i++) {
                sentencia.setString(i + 1, valoresWhere.get(i));
            }
            sentencia.executeUpdate();
        }
    }

    public void listarRegistros(String nombreTabla) throws SQLException {
        try (Statement sentencia = conexion.createStatement()) {
            String consulta = "SELECT * FROM " + nombreTabla;
            ResultSet resultSet = sentencia.executeQuery(consulta);

            System.out.println("Registros en la tabla '" + nombreTabla + "':");
            while (resultSet.next()) {
                StringBuilder registro = new StringBuilder();
                // Values are printed in result-set column order, each followed by ", ". SQL NULL
                // prints as "null".
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    registro.append(resultSet.getString(i)).append(", ");
                }
                // Drops the separator after the last value.
                registro.setLength(registro.length() - 2);
                System.out.println(registro.toString());
            }
        }
    }

    public List<String[]> obtenerRegistros(String nombreTabla) {
        List<String[]> registros = new ArrayList<>();
        try (Statement sentencia = conexion.createStatement()) {
            String consulta = "SELECT * FROM " + nombreTabla;
            ResultSet resultSet = sentencia.executeQuery(consulta);

            while (resultSet.next()) {
                // Each array has one slot per result column, and SQL NULL stays null in the array.
                int cantidadColumnas = resultSet.getMetaData().getColumnCount();
                String[] registro = new String[cantidadColumnas];

                for (int i = 1; i <= cantidadColumnas; i++) {
                    registro[i - 1] = resultSet.getString(i);
                }

                registros.add(registro);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return registros;
    }

    public List<String> obtenerColumnas(String nombreTabla) {
        List<String> columnas = new ArrayList<>();
        try (Statement sentencia = conexion.createStatement()) {
            // The "Field" column holds each column name, in table definition order.
            String consulta = "SHOW COLUMNS FROM " + nombreTabla;
            ResultSet resultSet = sentencia.executeQuery(consulta);

            while (resultSet.next()) {
                String columna = resultSet.getString("Field");
                columnas.add(columna);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return columnas;
    }
}
