/*
 * JUnit rule that runs stubs/odoo_server.py with python3, passing it the data file and a free
 * local port, before a test class and kills the process after. Tests build client URLs from url(),
 * which holds only once before() has picked the port.
 */
package com.ixnenor.odoo.android;

import org.junit.rules.ExternalResource;

import java.net.ServerSocket;
import java.net.Socket;

/** Starts the Odoo stand-in of stubs/ on a free local port for a test class, and stops it after.
 */
public class OdooStub extends ExternalResource
{
    public static final String DATABASE = "warehouse";

    private Process process;
    private int port;

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    protected void before() throws Exception {
        port = freePort();
        process = new ProcessBuilder("python3", "stubs/odoo_server.py", "stubs/odoo_data.json", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Polls up to 100 times with 100 ms sleeps, so the script gets about ten seconds to start
        // listening; the first successful connect returns at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            }
            catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The Odoo stand-in did not start on port " + port);
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /**
     * Port 0 makes the OS choose any free port; the socket closes on return so the caller can use
     * that number, for example as an address where nothing listens.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
