/*
 * Serves two files from a temporary directory through an embedded Jetty servlet. The servlet hands
 * .gif paths to AccesoFicheros.accederFicheroInline and every other path to accederFichero. The
 * test then fetches both files over HTTP and checks the content type, the Content-Disposition
 * header and the exact body bytes. The server binds to a free loopback port and is stopped in a
 * finally block.
 */
package com.zaldevik.core.ficheros;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccesoFicherosTest {

    @TempDir
    Path dir;

    @Test
    void descargaAdjuntaYEnLinea() throws Exception {
        // A non-ASCII character in the text checks that the body is passed through byte for byte
        // and not re-encoded.
        byte[] texto = "Informe de la Peña".getBytes(StandardCharsets.UTF_8);
        // A small binary body, so the byte-exact comparison also covers data that is not text.
        byte[] imagen = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0 };
        Files.write(dir.resolve("informe.txt"), texto);
        Files.write(dir.resolve("logo.gif"), imagen);

        // Port 0 lets the operating system choose a free port; the real port is read back from the
        // first connector once the server has started.
        Server servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler contexto = new ServletContextHandler();
        contexto.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // getPathInfo returns the part after /ficheros starting with a slash, so
                // substring(1) gives a file name that resolves inside dir.
                String ruta = dir.resolve(req.getPathInfo().substring(1)).toString();
                if (ruta.endsWith(".gif")) {
                    AccesoFicheros.accederFicheroInline(resp, ruta);
                } else {
                    AccesoFicheros.accederFichero(resp, ruta);
                }
            }
        }), "/ficheros/*");
        servidor.setHandler(contexto);
        servidor.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort() + "/ficheros/";

            HttpURLConnection adjunto = (HttpURLConnection) new URL(base + "informe.txt").openConnection();
            assertEquals("text/plain", adjunto.getContentType());
            // The expected header uses the fixed name fichero plus the served file's extension,
            // not the stored file name, and the expected disposition type is attachment.
            assertEquals("attachment;filename=\"fichero.txt\"", adjunto.getHeaderField("Content-Disposition"));
            assertArrayEquals(texto, leer(adjunto));

            HttpURLConnection enLinea = (HttpURLConnection) new URL(base + "logo.gif").openConnection();
            assertEquals("image/gif", enLinea.getContentType());
            // The same file-name rule applies on the inline path; only the disposition type
            // differs.
            assertEquals("inline;filename=\"fichero.gif\"", enLinea.getHeaderField("Content-Disposition"));
            assertArrayEquals(imagen, leer(enLinea));
        } finally {
            servidor.stop();
        }
    }

    /**
     * Reads the whole response body and closes the stream, even when reading fails.
     */
    private static byte[] leer(HttpURLConnection conexion) throws IOException {
        try (InputStream in = conexion.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
