package com.ralnotra.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpWsTest {

    static HttpServer http;
    static String base;
    /**
     * Holds the Authorization header of the latest /hello request; it is written on the server
     * thread and read by the test.
     */
    static final AtomicReference<String> AUTH = new AtomicReference<String>();

    @BeforeAll
    static void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hello", exchange -> {
            AUTH.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "hello client".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Sends a gzip body marked with Content-Encoding gzip, so the client has to unzip it to
        // get the text.
        http.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write("unzipped text".getBytes("UTF-8"));
            gzip.close();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterAll
    static void stopHttp() {
        http.stop(0);
    }

    /**
     * Binds a free port and closes it again, giving a port with nothing expected to listen on it,
     * for the connect-error case.
     */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** Hands the proxy of each answer, or the error, to a queue the test reads. */
    static class Answer extends HttpCallBack {
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

        @Override
        public void onResponse(HttpProxy proxy) throws IOException {
            answers.add(proxy.getRespCode() + " " + proxy.string());
        }

        @Override
        public void onError(HttpProxy proxy, Exception e) {
            answers.add(e);
        }

        Object next() throws InterruptedException {
            // poll returns null after ten seconds, so a missing answer fails the assertion instead
            // of blocking.
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }

    /** The proxy, with basic auth, answered at once; then another one answered through a callback. */
    static Answer assertAnswered(HttpProxy proxy, HttpProxy other) throws Exception {
        proxy.setAuth("user", "secret");
        proxy.exec();
        assertEquals(200, proxy.getRespCode());
        assertEquals("hello client", proxy.string());
        // The server received the Basic scheme carrying the user and password given to setAuth,
        // base64-encoded.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", AUTH.get());

        Answer answer = new Answer();
        // exec with a callback delivers the answer through onResponse; the same Answer is reused
        // afterwards for the error case.
        other.exec(answer);
        assertEquals("200 hello client", answer.next());
        return answer;
    }

    @Test
    void httpRequestAnsweredAtOnceOrThroughACallback() throws Exception {
        Answer answer = assertAnswered(HttpProxy.create(base + "/hello"), HttpProxy.create(base + "/hello"));

        HttpProxy gzip = HttpProxy.create(base + "/gzip");
        gzip.exec();
        assertEquals("unzipped text", gzip.string());

        // A refused connection reaches onError, which puts the ConnectException on the queue.
        HttpProxy.create("http://127.0.0.1:" + closedPort() + "/").exec(answer);
        assertTrue(answer.next() instanceof ConnectException);
    }

    @Test
    void httpRequestThroughOkHttp() throws Exception {
        assertAnswered(HttpOkProxy.create(base + "/hello"), HttpOkProxy.create(base + "/hello"));
    }

    /** Echoes text and bytes, drops the connection on "drop", and records each handshake's X-Who and subprotocol. */
    static class Echo extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final LinkedBlockingQueue<String> handshakes = new LinkedBlockingQueue<String>();

        Echo() {
            // The draft lists an empty protocol beside chat, so a client that asks for no
            // subprotocol is accepted too, as the org client's handshake me| shows.
            super(new InetSocketAddress("127.0.0.1", 0), Collections.<Draft>singletonList(new Draft_6455(
                    Collections.<IExtension>emptyList(), Arrays.<IProtocol>asList(new Protocol("chat"), new Protocol("")))));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            if (request.hasFieldValue("X-Slow")) {
                try {
                    Thread.sleep(300); // a slow server: the answer comes well after the client's request
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // Records each handshake as who|protocol; an absent header leaves its part empty, as
            // in me| and |chat.
            handshakes.add(handshake.getFieldValue("X-Who") + "|" + handshake.getFieldValue("Sec-WebSocket-Protocol"));
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        public void onMessage(WebSocket conn, String message) {
            // closeConnection with code 1006 drops the socket without a close handshake, and the
            // client reports this through onError rather than onClosed.
            if (message.equals("drop"))
                conn.closeConnection(1006, "drop");
            else
                conn.send("echo " + message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            conn.send(message);
        }

        public void onError(WebSocket conn, Exception ex) {
        }

        public void onStart() {
            started.countDown();
        }
    }

    /** Records the callbacks in order, on a queue the test reads. */
    static class Events extends WsCallBack {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void onOpen(WsClient ws) {
            events.add("open");
        }

        public void onMessage(WsClient ws, String str) {
            events.add("message " + str);
        }

        @Override
        public void onMessage(WsClient ws, ByteBuffer bytes) {
            // Decodes the buffer from its position to its limit as UTF-8 text.
            events.add("bytes " + StandardCharsets.UTF_8.decode(bytes));
        }

        @Override
        public void onClosed(WsClient ws, int code, String reason) {
            events.add("closed " + code);
        }

        @Override
        public void onError(WsClient ws, Throwable t) {
            events.add("error");
        }

        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void webSocketClientsOpenSendReceiveAndClose() throws Exception {
        Echo echo = new Echo();
        echo.start();
        try {
            // Waits for onStart so that clients connect only after the server is listening.
            assertTrue(echo.started.await(10, TimeUnit.SECONDS));
            String uri = "ws://127.0.0.1:" + echo.getPort();

            Events okEvents = new Events();
            WsClientOk ok = WsClientOk.create(uri, Collections.singletonMap("X-Slow", "1"));
            ok.setTimeOutConnection(10);
            ok.open(okEvents);
            // send is called right after open while the slow handshake is still pending; the echo
            // that arrives after open shows the message went through once the connection opened.
            ok.send("ok");
            assertEquals("open", okEvents.next());
            // 101 is the Switching Protocols status of a successful WebSocket handshake.
            assertEquals(101, ok.getHttpStatus());
            assertEquals("message echo ok", okEvents.next());
            ok.send("ok bytes".getBytes(StandardCharsets.UTF_8));
            assertEquals("bytes ok bytes", okEvents.next());
            // A normal close gives code 1000 in onClosed and leaves isOpen false.
            ok.close();
            assertFalse(ok.isOpen());
            assertEquals("closed 1000", okEvents.next());

            Events dropEvents = new Events();
            WsClientOk dropped = WsClientOk.create(uri);
            dropped.open(dropEvents);
            assertEquals("open", dropEvents.next());
            dropped.send("drop");
            // The drop arrives as an error event and leaves the client closed.
            assertEquals("error", dropEvents.next());
            assertFalse(dropped.isOpen());

            // Clears the handshakes of the earlier clients, so the next poll reads the org
            // client's.
            echo.handshakes.clear();
            Events orgEvents = new Events();
            WsClientOrg org = WsClientOrg.create(uri, Collections.singletonMap("X-Who", "me"));
            org.open(orgEvents);
            assertEquals("open", orgEvents.next());
            assertEquals("me|", echo.handshakes.poll(10, TimeUnit.SECONDS));
            assertTrue(org.isOpen());
            assertEquals(101, org.getHttpStatus());
            org.send("org");
            assertEquals("message echo org", orgEvents.next());
            org.send("org bytes".getBytes(StandardCharsets.UTF_8));
            assertEquals("bytes org bytes", orgEvents.next());
            org.close();
            assertEquals("closed 1000", orgEvents.next());

            Events chatEvents = new Events();
            WsClientOrg chat = WsClientOrg.create(uri);
            // Asks for the chat subprotocol; the server records |chat because this client sends no
            // X-Who.
            chat.addProtocol("chat");
            chat.open(chatEvents);
            assertEquals("open", chatEvents.next());
            assertEquals("|chat", echo.handshakes.poll(10, TimeUnit.SECONDS));
            chat.close();
        } finally {
            // Stops the server with a one-second timeout, even when an assertion has failed.
            echo.stop(1000);
        }
    }
}
