/*
 * Checks HttpRequest against a loopback server socket set as GameConfig.proxyAddress, which plays
 * the proxy. The test answers one request, polls RequestInfo for the reply, and then waits to see
 * that no second connection arrives.
 */
package com.b.a.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

import com.game.sdk.update.GameConfig;

public class HttpRequestTest {

    @Test
    public void aReplyWithoutLengthEndsTheRequestWithItsBody() throws Exception {
        // Port 0 picks a free port, listening on loopback only with a backlog of 5.
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            GameConfig.proxyAddress = "127.0.0.1:" + proxy.getLocalPort();
            RequestInfo info = new RequestInfo((byte) 1, "127.0.0.1", "config", null);
            // send must return before the exchange, since this same thread accepts the connection
            // below and then polls for the reply.
            new HttpRequest(null, 0, 3).send(info);

            // The reply has no Content-Length; its body ends where the proxy closes the connection.
            proxy.setSoTimeout(20000);
            try (Socket client = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                // Reads and discards the request lines up to the blank line that ends its headers.
                for (String line = request.readLine(); line != null && line.length() > 0; line = request.readLine()) {
                }
                OutputStream out = client.getOutputStream();
                // Closing the socket at the end of this try ends the body after these bytes.
                out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nserver=127.0.0.1:9000".getBytes("UTF-8"));
                out.flush();
            }
            long deadline = System.currentTimeMillis() + 20000;
            // Polls for up to 20 seconds, since the reply is filled in while this thread waits.
            while (info.getReply() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertNotNull(info.getReply());
            assertEquals("server=127.0.0.1:9000", new String(info.getReply(), "UTF-8"));

            // The answered request is not sent again.
            proxy.setSoTimeout(2000);
            // Only a timeout passes: any connection within 2 seconds fails the test.
            try (Socket again = proxy.accept()) {
                throw new AssertionError("the request was sent again");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
