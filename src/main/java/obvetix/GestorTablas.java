/*
 * Renames, lists, creates and drops tables through a connection passed in by the caller. Listing
 * reads JDBC metadata. The other methods put names and column definitions into DDL text unchanged
 * and run it on a plain Statement. Every method prints an SQLException and returns false or an
 * empty list instead of throwing it.
 */
package obvetix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GestorTablas {
    private Connection conexion;

    public GestorTablas(Connection conexion) {
        this.conexion = conexion;
    }

    public boolean actualizarNombreTabla(String nombreTablaActual, String nuevoNombreTabla) {
        try {
            Statement sentencia = conexion.createStatement();
            // For example, ("cliente", "clientes") runs "ALTER TABLE cliente RENAME TO clientes".
            String consulta = "ALTER TABLE " + nombreTablaActual + " RENAME TO " + nuevoNombreTabla;
            sentencia.executeUpdate(consulta);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> listarTablas(String baseDatos) {
        List<String> tablas = new ArrayList<>();
        try {
            DatabaseMetaData metaData = conexion.getMetaData();
            // baseDatos is used as the catalog, "%" matches every table name, and the type filter
            // keeps base tables only, leaving views out.
            ResultSet resultSet = metaData.getTables(baseDatos, null, "%", new String[]{"TABLE"});

            while (resultSet.next()) {
                String nombreTabla = resultSet.getString("TABLE_NAME");
                tablas.add(nombreTabla);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tablas;
    }

    public List<String> listarCampos(String nombreTabla) {
        List<String> campos = new ArrayList<>();
        try {
            DatabaseMetaData metaData = conexion.getMetaData();
            // Same lookup as GestorCampos.obtenerCampos: the current catalog, the table name as a
            // pattern, and all columns.
            ResultSet resultSet = metaData.getColumns(conexion.getCatalog(), null, nombreTabla, null);

            while (resultSet.next()) {
                String nombreCampo = resultSet.getString("COLUMN_NAME");
                campos.add(nombreCampo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return campos;
    }

    /**
     * Each entry of campos has the form "nombre tipo resto" and is split at its first two spaces.
     * A bare varchar gets length 255, so "email varchar NOT NULL" becomes "email VARCHAR(255) NOT
     * NULL". "nombre varchar(50)" becomes "nombre VARCHAR(50)", because only the exact word
     * varchar is widened.
     */
    public boolean crearTabla(String nombreTabla, String[] campos) {
        try (Statement sentencia = conexion.createStatement()) {
            StringBuilder consulta = new StringBuilder("CREATE TABLE " + nombreTabla + " (");
            for (int i = 0; i < campos.length; i++) {
                String[] partesCampo = campos[i].split(" ", 3);
                String nombreCampo = partesCampo[0];
                String tipoCampo = partesCampo.length > 1 ? partesCampo[1] : ""; // Ajustar si necesitas manejar longitudes de varchar
                if (tipoCampo.equalsIgnoreCase("varchar")) {
                    consulta.append(nombreCampo).append(" ").append(tipoCampo.toUpperCase()).append("(255)");
                } else {
                    consulta.append(nombreCampo).append(" ").append(tipoCampo.toUpperCase());
                }
                // The remainder, such as constraints, is copied unchanged after the upper-cased
                // type.
                if (partesCampo.length > 2) {
                    consulta.append(" ").append(partesCampo[2]);
                }
                if (i < campos.length - 1) {
                    consulta.append(", ");
                }
            }
            consulta.append(")");
            sentencia.executeUpdate(consulta.toString());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean eliminarTabla(String nombreTabla) {
        try {
            Statement sentencia = conexion.createStatement();
            // IF EXISTS makes dropping a missing table succeed, so true does not mean a table was
            // removed.
            String consulta = "DROP TABLE IF EXISTS " + nombreTabla;
            sentencia.executeUpdate(consulta);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
