/*
 * Lets a user pick or create a database on a local server through Swing dialogs, and keeps one
 * JDBC connection that the other managers can take. The constructor opens a server-level
 * connection with no database selected. Listing and creating databases run on that connection.
 * Choosing or creating a database replaces it with a connection whose URL names that database.
 * Callers read the current connection through obtenerConexionActual, so a reference taken before a
 * switch points to a closed connection afterwards.
 */
package obvetix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class GestorBaseDatos {
    private static final String URL_CONEXION = "jdbc:mysql://localhost:3306/";
    private static final String USUARIO = "root";
    private static final String CONTRASEÑA = "";
    /**
     * Starts as the server-level connection and is replaced as a whole, never altered in place, by
     * conectarBaseDatos.
     */
    private Connection conexion;

    public GestorBaseDatos() {
        try {
            conexion = DriverManager.getConnection(URL_CONEXION, USUARIO, CONTRASEÑA);
        } catch (SQLException e) {
            // Construction fails outright instead of leaving a null connection that every later
            // method would dereference.
            throw new IllegalStateException("No se pudo conectar al servidor de bases de datos", e);
        }
    }

    public List<String> listarBasesDatos() {
        List<String> basesDatos = new ArrayList<>();
        try (Statement sentencia = conexion.createStatement()) {
            String consulta = "SHOW DATABASES";
            // Each row's "Database" column is read. On error the stack trace is printed and the
            // names read so far are returned, possibly none.
            ResultSet resultado = sentencia.executeQuery(consulta);
            while (resultado.next()) {
                String nombreBaseDatos = resultado.getString("Database");
                basesDatos.add(nombreBaseDatos);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return basesDatos;
    }

    public Connection conectarBaseDatos(String nombreBaseDatos) {
        try {
            String url = URL_CONEXION + nombreBaseDatos;
            // The new connection is opened before the old one is closed, so if opening fails the
            // current connection stays usable and null is returned.
            Connection nuevaConexion = DriverManager.getConnection(url, USUARIO, CONTRASEÑA);
            cerrarConexion();
            conexion = nuevaConexion;
            return conexion;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean crearBaseDatos(String nombreBaseDatos) {
        try {
            Statement sentencia = conexion.createStatement();
            // The name goes into the statement text as is, so it must already be a valid
            // identifier. The connection is not switched here.
            String consulta = "CREATE DATABASE " + nombreBaseDatos;
            sentencia.executeUpdate(consulta);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Connection obtenerConexionActual() {
        return conexion;
    }

    public void cerrarConexion() {
        try {
            if (conexion != null && !conexion.isClosed()) {
                conexion.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void gestionarBaseDatos() {
        List<String> basesDatos = listarBasesDatos();
        // Two extra slots follow the database names. With three databases the array has five
        // entries: index 3 is the create option and index 4 is the cancel option. With no
        // databases, the create option sits at index 0 and becomes the preselected default.
        String[] opciones = new String[basesDatos.size() + 2];
        
        for (int i = 0; i < basesDatos.size(); i++) {
            opciones[i] = basesDatos.get(i);
        }
        
        opciones[basesDatos.size()] = "Crear Nueva Base de Datos";
        opciones[basesDatos.size() + 1] = "Cancelar";
        
        String baseDatosSeleccionada = (String) JOptionPane.showInputDialog(null, "Seleccione una base de datos:", "Gestor de Bases de Datos", JOptionPane.QUESTION_MESSAGE, null, opciones, opciones[0]);
        
        // Null means the dialog was closed. A database whose name equals either label is handled
        // as that label.
        if (baseDatosSeleccionada != null) {
            if (baseDatosSeleccionada.equals("Crear Nueva Base de Datos")) {
                String nuevoNombreBaseDatos = JOptionPane.showInputDialog(null, "Ingrese el nombre de la nueva base de datos:", "Crear Nueva Base de Datos", JOptionPane.QUESTION_MESSAGE);
                if (nuevoNombreBaseDatos != null && !nuevoNombreBaseDatos.isEmpty()) {
                    if (crearBaseDatos(nuevoNombreBaseDatos)) {
                        JOptionPane.showMessageDialog(null, "Base de datos '" + nuevoNombreBaseDatos + "' creada exitosamente.", "Información", JOptionPane.INFORMATION_MESSAGE);
                        // Connects only after a successful creation. An empty or cancelled name
                        // does nothing.
                        conectarBaseDatos(nuevoNombreBaseDatos);
                    } else {
                        JOptionPane.showMessageDialog(null, "Error al crear la base de datos.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (!baseDatosSeleccionada.equals("Cancelar")) {
                conectarBaseDatos(baseDatosSeleccionada);
            }
        }
    }
}
