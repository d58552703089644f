/*
 * Exercises HttpClient against a local JDK HTTP server and checks the callbacks that reach the
 * game. Each test starts a fresh server on a free port with three routes: /echo mirrors the
 * method, the X-Game header and the body and sets a session cookie; /missing answers 404; /file
 * serves 4096 zero bytes. Requests complete on other threads, so awaitCall polls Game.calls,
 * driving the main looper between polls, until a matching callback appears.
 */
package com.galritra;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativeHttpClient.class})
public class HttpClientTest {
    private HttpServer server;
    private String base;
    // Holds the Cookie header of each /echo request in arrival order; String.valueOf turns an
    // absent header into the text "null". It is synchronized because the server's handler thread
    // writes it.
    private final List<String> cookiesSeen = Collections.synchronizedList(new ArrayList<String>());

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // Passing the body length makes the reply carry a fixed Content-Length, and closing the
        // stream ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; the real one is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            cookiesSeen.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            // Reply text is "METHOD headerValue body", e.g. "POST level:1 payload".
            reply(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + body).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "gone".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/file", exchange -> reply(exchange, 200, new byte[4096]));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Game.launch();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the game got a call starting with the prefix, and returns it. */
    private static String awaitCall(String prefix) throws InterruptedException {
        // At most 500 rounds of about 10 ms each, so roughly five seconds before failing.
        for (int i = 0; i < 500; i++) {
            Game.idle();
            // The scan holds the list's lock so that a callback appending to it can't race the
            // removal. Removing the match also keeps a later awaitCall from matching the same call
            // again.
            synchronized (Game.calls) {
                for (String call : Game.calls) {
                    if (call.startsWith(prefix)) {
                        // Removing inside the for-each loop is fine here only because the method
                        // returns right after.
                        Game.calls.remove(call);
                        return call;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + Game.calls);
    }

    private static ArrayList<String> headers() {
        return new ArrayList<String>(Arrays.asList("X-Game: level:1"));
    }

    @Test
    public void eachMethodReachesTheServerAndTheReplyReachesTheGame() throws Exception {
        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        for (int i = 0; i < methods.length; i++) {
            // Only POST and PUT carry a body, so GET and DELETE echoes end with a trailing space.
            String body = methods[i].equals("POST") || methods[i].equals("PUT") ? "payload" : "";
            // The loop index is the request id, which lets awaitCall pick out this request's
            // reply.
            HttpClient.send(i, methods[i], base + "/echo", body, headers(), 10);
            String call = awaitCall("processRequest | " + i + " | ");
            // Checks the id, the ok flag, the status and the echoed body, e.g. "processRequest | 1
            // | true | 200 | POST level:1 payload | ". The response headers follow and are checked
            // next.
            assertTrue(call, call.startsWith("processRequest | " + i + " | true | 200 | " + methods[i] + " level:1 " + body + " | "));
            assertTrue(call, call.contains("Set-cookie : session=abc"));
        }
        // The cookie set by the first reply went back with the later requests.
        assertEquals("null", cookiesSeen.get(0));
        assertEquals("session=abc", cookiesSeen.get(3));
    }

    @Test
    public void aMissingPageIsNotOk() throws Exception {
        HttpClient.send(9, "GET", base + "/missing", "", headers(), 10);
        String call = awaitCall("processRequest | 9 | ");
        // A 404 gives ok false, but the body "gone" still reaches the game.
        assertTrue(call, call.startsWith("processRequest | 9 | false | 404 | gone | "));
    }

    @Test
    public void aDownloadIsWrittenWithProgress() throws Exception {
        File target = File.createTempFile("download", ".bin");
        HttpClient.getFile(5, base + "/file", target.getAbsolutePath(), headers(), 10);
        assertEquals("processFile | 5 | true | 200", awaitCall("processFile | 5"));
        // awaitCall removed only the final call, so the progress call, with bytes so far and the
        // total both at 4096, is still in the list.
        assertTrue(Game.calls.contains("processFileProgress | 5 | 4096 | 4096"));
        assertEquals(4096, Files.size(target.toPath()));
    }
}
