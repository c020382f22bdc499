/*
 * Runs SocketClient against a loopback ServerSocket. One test closes the connection after five
 * bytes and expects failure code 56 at the listener. The other stops the client, waits for its
 * reading thread to end, then starts it again and expects a new connection. Failures puts every
 * code that handleFailure receives into a queue that the test polls.
 */
package com.b.a.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketClientTest {

    /** Takes the codes of the failures the client reports. */
    private static final class Failures implements PacketHandler {
        /**
         * Capacity is 8, and add throws if more failures arrive than that before the test takes
         * them.
         */
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(8);

        public void handleConnected() {
        }

        public boolean handleFailure(int type, String text) {
            codes.add(type);
            // Returns true for every failure; what the client does with that value is not checked
            // here.
            return true;
        }

        public boolean handlePacket(Packet packet) {
            return false;
        }

        public boolean handleBytes(byte[] data) {
            return true;
        }
    }

    private static SocketClient client(ServerSocket server, Failures failures) {
        SocketClient client = new SocketClient("127.0.0.1:" + server.getLocalPort(), 10, 3);
        client.setListener(failures);
        return client;
    }

    @Test
    public void theServerClosingBeforeTheFirstTwentyBytesIsReported() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20000);
            Failures failures = new Failures();
            SocketClient client = client(server, failures);
            // start connects in the background, and accept below waits up to the 20-second timeout
            // for it.
            client.start();
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                // Five bytes, fewer than the twenty the test's name refers to, and then the socket
                // closes at the end of the try.
                out.write(new byte[] { 1, 2, 3, 4, 5 });
                out.flush();
            }
            // Waits up to 20 seconds; null means that no failure was reported.
            Integer code = failures.codes.poll(20, TimeUnit.SECONDS);
            client.stop();
            assertNotNull("the closed connection was not reported", code);
            assertEquals(56, code.intValue());
        }
    }

    @Test
    public void startAfterStopConnectsAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20000);
            SocketClient client = client(server, new Failures());
            client.start();
            Socket first = server.accept();
            // The reading thread is read from the private field so that the test can wait for it
            // to end after stop.
            Field field = SocketClient.class.getDeclaredField("thread");
            field.setAccessible(true);
            Thread reader = (Thread) field.get(client);

            client.stop();
            reader.join(20000);
            assertFalse(reader.isAlive());
            // The server side closes only after the thread has ended, so the thread's end comes
            // from stop and not from a closed connection.
            first.close();

            // The second start must open a new connection; without one, accept times out after 20
            // seconds and fails the test.
            client.start();
            try (Socket second = server.accept()) {
                client.stop();
            }
        }
    }
}
