/*
 * Changes the columns and keys of tables in whichever database the given connection points to. It
 * builds ALTER TABLE statements from the caller's strings and runs them with plain statements.
 * Every name, type and action goes into the SQL text unchanged, so callers must pass valid
 * identifiers and type clauses. Errors are printed and reported as false or an empty list instead
 * of being thrown. obtenerTiposValidos supplies type keywords for the caller to pick from, without
 * lengths or precision.
 */
package obvetix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GestorCampos {
    private Connection conexion;

    public GestorCampos(Connection conexion) {
        this.conexion = conexion;
    }

    /**
     * Takes column names from JDBC metadata for the connection's current catalog. The table name
     * is a metadata pattern, so underscore and percent act as wildcards. The null column pattern
     * returns every column.
     */
    public List<String> obtenerCampos(String nombreTabla) {
        List<String> campos = new ArrayList<>();
        try {
            DatabaseMetaData metaData = conexion.getMetaData();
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

    public boolean crearCampo(String nombreTabla, String nombreCampo, String tipoDato) {
        try (Statement sentencia = conexion.createStatement()) {
            // For example, ("clientes", "telefono", "VARCHAR(20)") runs "ALTER TABLE clientes ADD
            // telefono VARCHAR(20)".
            String consulta = "ALTER TABLE " + nombreTabla + " ADD " + nombreCampo + " " + tipoDato;
            sentencia.executeUpdate(consulta);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean eliminarCampo(String nombreTabla, String nombreCampo) {
        try {
            Statement sentencia = conexion.createStatement();
            // Removes the column together with its data. Returns false if the table or column does
            // not exist.
            String consulta = "ALTER TABLE " + nombreTabla + " DROP COLUMN " + nombreCampo;
            sentencia.executeUpdate(consulta);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Runs up to three statements on one Statement in a fixed order: the optional validation
     * statement, then the optional type change, then the constraint. This order means existing
     * data and the column type already match the referenced column when the key is checked.
     * Nothing here undoes an earlier step if a later one fails.
     */
    public boolean crearClaveForanea(String nombreTabla, String nombreCampo, String tablaReferenciada,
                                     String campoReferenciado, String nombreClaveForanea, String accionEnBorrado,
                                     String accionEnActualizacion, String consultaValidacion, String tipoDato) {
        try {
            StringBuilder consulta = new StringBuilder();
            consulta.append("ALTER TABLE ").append(nombreTabla)
                    .append(" ADD CONSTRAINT ").append(nombreClaveForanea)
                    .append(" FOREIGN KEY (").append(nombreCampo).append(")")
                    .append(" REFERENCES ").append(tablaReferenciada).append("(").append(campoReferenciado).append(")");

            // Null or empty actions leave their clause out. With accionEnBorrado "CASCADE" and an
            // empty update action, the statement ends "... REFERENCES tabla(campo) ON DELETE
            // CASCADE".
            if (accionEnBorrado != null && !accionEnBorrado.isEmpty()) {
                consulta.append(" ON DELETE ").append(accionEnBorrado);
            }

            if (accionEnActualizacion != null && !accionEnActualizacion.isEmpty()) {
                consulta.append(" ON UPDATE ").append(accionEnActualizacion);
            }

            Statement sentencia = conexion.createStatement();

            // Ejecutar la consulta de validación si está presente
            if (consultaValidacion != null && !consultaValidacion.isEmpty()) {
                sentencia.executeUpdate(consultaValidacion);
            }

            // Actualizar el tipo de datos en la columna de origen
            if (tipoDato != null && !tipoDato.isEmpty()) {
                // MODIFY restates the whole column definition, so tipoDato should carry any length
                // or NULL option the column must keep.
                sentencia.executeUpdate("ALTER TABLE " + nombreTabla + " MODIFY " + nombreCampo + " " + tipoDato);
            }

            // Crear la clave foránea al final, con los datos y el tipo de la columna ya ajustados
            sentencia.executeUpdate(consulta.toString());

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fields are joined in argument order: ("lineas", "pedido", "numero") gives "ALTER TABLE
     * lineas ADD PRIMARY KEY (pedido, numero)". With no fields the list is an empty "()", which
     * the server rejects, so false is returned.
     */
    public boolean crearClavePrimaria(String nombreTabla, String... nombresCampos) {
        try {
            StringBuilder consulta = new StringBuilder();
            consulta.append("ALTER TABLE ").append(nombreTabla).append(" ADD PRIMARY KEY (");
            for (int i = 0; i < nombresCampos.length; i++) {
                consulta.append(nombresCampos[i]);
                if (i < nombresCampos.length - 1) {
                    consulta.append(", ");
                }
            }
            consulta.append(")");
            Statement sentencia = conexion.createStatement();
            sentencia.executeUpdate(consulta.toString());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a fresh array on each call, so a caller may change or sort it without affecting other
     * callers.
     */
    public static String[] obtenerTiposValidos() {
        return new String[]{
            "TINYINT", "SMALLINT", "MEDIUMINT", "INT", "INTEGER", "BIGINT",
            "FLOAT", "DOUBLE", "DECIMAL", "NUMERIC",
            "CHAR", "VARCHAR", "TEXT", "TINYTEXT", "MEDIUMTEXT", "LONGTEXT",
            "DATE", "TIME", "DATETIME", "TIMESTAMP", "YEAR",
            "BOOL", "BOOLEAN",
            "BINARY", "VARBINARY", "BLOB", "TINYBLOB", "MEDIUMBLOB", "LONGBLOB",
            "ENUM", "SET"
        };
    }
}
