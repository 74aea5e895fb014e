/*
 * Tests the database manager: listing and creating databases, switching and closing connections,
 * failing when no JDBC driver is registered, and the interactive chooser. The chooser is driven by
 * a helper thread that answers its Swing option dialogs. The disposable database, connection and
 * manager come from PruebaConBaseDatos.
 */
package obvetix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GestorBaseDatosTest extends PruebaConBaseDatos {

    @Test
    void listaCreaConectaYCierra() throws Exception {
        assertTrue(gestorBaseDatos.listarBasesDatos().contains(baseDatos));
        // The current connection is the same object the base class got from conectarBaseDatos.
        assertSame(conexion, gestorBaseDatos.obtenerConexionActual());
        assertEquals(baseDatos, conexion.getCatalog());
        // Una base de datos que ya existe no se vuelve a crear
        assertFalse(gestorBaseDatos.crearBaseDatos(baseDatos));

        // A fresh manager opens its own server connection, so closing it leaves the shared
        // connection untouched.
        GestorBaseDatos otroGestor = new GestorBaseDatos();
        Connection servidor = otroGestor.obtenerConexionActual();
        assertFalse(servidor.isClosed());
        otroGestor.cerrarConexion();
        assertTrue(servidor.isClosed());
    }

    @Test
    void sinServidorElConstructorFalla() throws Exception {
        // Sin controlador la conexión falla como con un servidor inalcanzable
        List<Driver> controladores = Collections.list(DriverManager.getDrivers());
        // With every driver deregistered, DriverManager finds none, so the constructor's
        // connection attempt fails and an IllegalStateException is expected.
        for (Driver controlador : controladores) {
            DriverManager.deregisterDriver(controlador);
        }
        try {
            assertThrows(IllegalStateException.class, GestorBaseDatos::new);
        } finally {
            // The drivers are registered again in finally so that later tests in the same JVM can
            // still connect.
            for (Driver controlador : controladores) {
                DriverManager.registerDriver(controlador);
            }
        }
    }

    @Test
    void dialogoEligeCreaOCancela() throws Exception {
        GestorBaseDatos gestor = new GestorBaseDatos();
        String nueva = baseDatos + "_nueva";
        try {
            // The answering thread starts before gestionarBaseDatos shows its dialog, and it gives
            // one answer per dialog, in order; answering with the test database's name selects it.
            responder(baseDatos);
            gestor.gestionarBaseDatos();
            Connection elegida = gestor.obtenerConexionActual();
            assertEquals(baseDatos, elegida.getCatalog());

            // Cancelling must leave the previously chosen connection in place.
            responder("Cancelar");
            gestor.gestionarBaseDatos();
            assertSame(elegida, gestor.obtenerConexionActual());

            // Three dialogs in a row: choose the create option, type the new name, then confirm.
            responder("Crear Nueva Base de Datos", nueva, "Aceptar");
            gestor.gestionarBaseDatos();
            assertEquals(nueva, gestor.obtenerConexionActual().getCatalog());
            assertTrue(gestor.listarBasesDatos().contains(nueva));
        } finally {
            // The drop runs in finally so that a failed assertion does not leave the extra
            // database behind.
            ejecutar("DROP DATABASE IF EXISTS " + nueva);
            gestor.cerrarConexion();
        }
    }

    // Un segundo hilo contesta, uno tras otro, los JOptionPane que se muestran, como lo haría una persona,
    // cuando el hilo que llamó al diálogo ya espera la respuesta
    private static void responder(String... respuestas) {
        // The caller is captured so the helper thread acts only once the caller is in the WAITING
        // state, blocked on the dialog.
        Thread llamador = Thread.currentThread();
        Thread hilo = new Thread(() -> {
            try {
                for (String respuesta : respuestas) {
                    JOptionPane panel = null;
                    // Polls every 50 ms until a dialog matching all the conditions below is
                    // showing.
                    while (panel == null) {
                        Thread.sleep(50);
                        for (Window ventana : Window.getWindows()) {
                            // A dialog counts only if its first content component is a JOptionPane
                            // that still holds UNINITIALIZED_VALUE, so a dialog that was already
                            // answered but is not yet closed is skipped.
                            if (ventana.isShowing() && ventana instanceof JDialog dialogo
                                    && dialogo.getContentPane().getComponent(0) instanceof JOptionPane candidato
                                    && candidato.getValue() == JOptionPane.UNINITIALIZED_VALUE
                                    && llamador.getState() == Thread.State.WAITING) {
                                panel = candidato;
                            }
                        }
                    }
                    JOptionPane elegido = panel;
                    // The answer is set on the event dispatch thread, as Swing requires; setValue
                    // with OK_OPTION closes the dialog as pressing OK would.
                    SwingUtilities.invokeAndWait(() -> {
                        elegido.setInputValue(respuesta);
                        elegido.setValue(JOptionPane.OK_OPTION);
                    });
                }
            } catch (Exception e) {
                // The error is printed because the helper thread has no caller to pass it to.
                e.printStackTrace();
            }
        });
        // As a daemon, a thread that is still polling does not keep the JVM alive after the tests
        // end.
        hilo.setDaemon(true);
        hilo.start();
    }
}
