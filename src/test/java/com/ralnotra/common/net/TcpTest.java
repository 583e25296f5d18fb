/*
 * Tests run the TCP layer end to end on the loopback address. A server is bound to a port found
 * free and puts each accepted connection into a TcpQueue. An Echo worker takes connections from
 * that queue and sends each request back. exchanges drives plain strings, fixed-width byte packs
 * and XML packs through NetUtil, so both server classes and both modes of TcpServer2 are checked
 * against the same traffic. Other tests use a raw ServerSocket as the peer to cover the queue's
 * maximum, one-way sends, cut or reset connections, and NetPack framing with prefix, length fields
 * and trailer.
 */
package com.ralnotra.common.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnotra.common.pack.BytePack;
import com.ralnotra.common.pack.XmlPack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TcpTest {

    static final String HOST = "127.0.0.1";

    /**
     * Binding to port 0 lets the system choose an unused port; the socket is closed when the try
     * block ends, so the port is only read here and is bound later by the caller.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        }
    }

    /** Answers each length-prefixed request with the same bytes, length-prefixed. */
    static class Echo extends TcpProcess {
        Echo(TcpQueue queue) {
            super(queue);
        }

        @Override
        protected void process(TcpClient tcp) {
            // After one request and one answer the worker closes the connection, so each client
            // connection carries a single exchange.
            byte[] request = tcp.recvBytes();
            tcp.sendWithLen(request);
            tcp.close();
        }
    }

    static void exchanges(int port) throws Exception {
        // The text includes non-ASCII characters, so the assertion also checks that both sides
        // encode and decode the string the same way.
        assertEquals("hello 你好", NetUtil.Trans2Server("hello 你好", HOST, port, 10));

        BytePack bytes = new BytePack();
        // The pack is "0001" in a width of 4 followed by 250 in a width of 6. The echoed
        // "0001000250" shows the number is zero-padded on the left, so 250 becomes "000250".
        bytes.appendString("0001", 4);
        bytes.appendString(250, 6);
        BytePack ack = NetUtil.Trans2Server(bytes, HOST, port, 10);
        assertEquals("0001000250", ack.getString());

        XmlPack xml = new XmlPack("ap");
        xml.setText("head/code", "0000");
        XmlPack xmlAck = NetUtil.Trans2Server(xml, HOST, port, 10);
        assertEquals("0000", xmlAck.getText("head/code"));
        // Trans2ServerNo is given "GBK" explicitly, and the Chinese text must come back unchanged
        // through that encoding.
        xml.setText("gruss", "你好, 李四");
        assertEquals("你好, 李四", NetUtil.Trans2ServerNo(xml, HOST, port, 10, "GBK").getText("gruss"));
    }

    /**
     * The server only has to place each accepted connection in the queue; the Echo worker started
     * here takes connections from it and answers them.
     */
    static TcpQueue queueWithWorker() {
        TcpQueue queue = new TcpQueue();
        new Echo(queue).start();
        return queue;
    }

    /** Binds the server to a free port of this machine and starts it; returns the port. */
    static int serve(TcpServer server, TcpAccept accepter) throws IOException {
        int port = freePort();
        // init must report a successful bind before start is called; if it does not, assertTrue
        // fails the test.
        assertTrue(server.init(HOST, port));
        server.start(accepter);
        return port;
    }

    @Test
    void oldIoServerHandsConnectionsToItsWorkers() throws Exception {
        TcpServer1 server = new TcpServer1();
        try {
            exchanges(serve(server, queueWithWorker()));
        } finally {
            server.close();
        }
    }

    @Test
    void newIoServerInBothModes() throws Exception {
        // Each pass gets its own server, port and worker, and the finally block closes the server,
        // so the second mode never meets the first mode's listener.
        for (boolean newIo : new boolean[] {true, false}) {
            TcpServer2 server = new TcpServer2();
            server.setNewIo(newIo);
            try {
                exchanges(serve(server, queueWithWorker()));
            } finally {
                server.close();
            }
        }
    }

    @Test
    void queueRefusesConnectionsPastItsMaximum() throws Exception {
        TcpQueue queue = new TcpQueue();
        // No worker is started, so queued connections stay in the queue. Even with a maximum of 0
        // the first connection is kept (size 1), and the second is turned away.
        queue.setMaxNum(0);
        TcpServer1 server = new TcpServer1();
        int port = serve(server, queue);
        TcpClient kept = new TcpClient();
        TcpClient refused = new TcpClient();
        try {
            assertTrue(kept.init(HOST, port, 10));
            assertTrue(refused.init(HOST, port, 10));
            // A null from recvBytes shows that the refused connection ended without any reply.
            assertNull(refused.recvBytes());
            assertEquals(1, queue.size());
            // The queued entry still holds the first client's socket connected, so the refusal did
            // not touch it.
            assertTrue(queue.getTcpMsg().tcpClient.getSocket().isConnected());
        } finally {
            kept.close();
            refused.close();
            server.close();
        }
    }

    @Test
    void sendPackDeliversTheXml() throws Exception {
        // With no worker on the queue, the test takes the accepted connection itself and reads
        // what was sent. sendPack has already returned true before anything reads, so it sends one
        // way without waiting for an answer.
        TcpQueue queue = new TcpQueue();
        TcpServer2 server = new TcpServer2();
        server.setNewIo(false);
        try {
            XmlPack xml = new XmlPack("ap");
            xml.setText("rc", "00");
            assertTrue(NetUtil.sendPack(xml, HOST, serve(server, queue)));
            TcpClient received = queue.getTcpMsg().tcpClient;
            assertEquals("00", XmlPack.parserXml(received.recvBytes()).getText("rc"));
            received.close();
        } finally {
            server.close();
        }
        // freePort closed its socket, so nothing listens on that port, and sendPack reports the
        // failed connection as false.
        assertFalse(NetUtil.sendPack(new XmlPack("ap"), HOST, freePort()));
    }

    @Test
    void cutAnswersAndFailedSendsAreErrors() throws Exception {
        // A raw ServerSocket plays the peer, so the test decides exactly which bytes the client
        // sees and how the connection ends.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            TcpClient cut = new TcpClient();
            assertTrue(cut.init(HOST, peer.getLocalPort(), 10));
            try (Socket socket = peer.accept()) {
                // The four digits announce 10 bytes but only three follow before the socket
                // closes. recvBytes gives null rather than a short body.
                socket.getOutputStream().write("0010abc".getBytes());
            }
            assertNull(cut.recvBytes());
            cut.close();

            TcpClient reset = new TcpClient();
            assertTrue(reset.init(HOST, peer.getLocalPort(), 10));
            Socket socket = peer.accept();
            // Linger on with a timeout of 0 makes close send a reset instead of a normal close.
            // After it, recvBytes gives null, and a later send records TCP_ERR_WRITE in
            // getErrCode.
            socket.setSoLinger(true, 0);
            socket.close();
            assertNull(reset.recvBytes());
            reset.send("after reset".getBytes());
            assertEquals(TcpClient.TCP_ERR_WRITE, reset.getErrCode());
            reset.close();

            // An unknown charset name on the pack makes sendPack return false even though a peer
            // is listening.
            assertFalse(NetUtil.sendPack(new XmlPack("ap", "NO-SUCH-CHARSET"), HOST, peer.getLocalPort()));
        }
    }

    @Test
    void framedExchangeKeepsPrefixBodyAndTrailer() throws Exception {
        TcpServer1 server = new TcpServer1();
        int port = serve(server, queueWithWorker());
        try {
            NetPack pack = new NetPack();
            // The total length goes in 4 ASCII digits ahead of the frame. The answer's total
            // length equals prefix plus body plus trailer (4 + body + 4), so the length field
            // itself is not counted.
            pack.setTotalLenType(NetPack.LEN_TYPE_ASC, 4);
            pack.setPrefix("CH01".getBytes());
            pack.setBody("交易 body");
            pack.setAfterBody("MAC1".getBytes());
            NetPack answer = pack.Trans2Server(HOST, port, 10);
            assertArrayEquals("CH01".getBytes(), answer.getPrefix(null));
            assertEquals("交易 body", answer.getString());
            assertArrayEquals("MAC1".getBytes(), answer.getAfterBody());
            assertEquals(4 + pack.getBody().length + 4, answer.getTotalLen());

            // A second 4-digit length is added for the body alone, and the trailer is changed to
            // "#$", whose bytes are not digits.
            pack.setBodyLenType(NetPack.LEN_TYPE_ASC, 4);
            pack.setAfterBody("#$".getBytes());
            answer = pack.Trans2Server(HOST, port, 10);
            assertEquals("交易 body", answer.getString());
            assertArrayEquals("#$".getBytes(), answer.getAfterBody());

            // Width 0 turns the body length field back off. The slice at offset 3 with length 8
            // skips the three X bytes and keeps the four Chinese characters, 2 bytes each in GBK,
            // leaving out YYY.
            pack.setBodyLenType(NetPack.LEN_TYPE_ASC, 0);
            pack.setBody("XXX有效内容YYY".getBytes("GBK"), 3, 8);
            answer = pack.Trans2Server(HOST, port, 10);
            assertEquals("有效内容", answer.getString());
            assertArrayEquals("#$".getBytes(), answer.getAfterBody());

            // getXmlPackN parses the body as XML locally, with no network exchange.
            NetPack order = new NetPack();
            order.setBody("<order><who>李四</who><sum>12.50</sum></order>");
            assertEquals("李四", order.getXmlPackN().getText("who"));
        } finally {
            server.close();
        }
        // With nothing listening on the port, Trans2Server returns null instead of an answer pack.
        assertNull(new NetPack().Trans2Server(HOST, freePort(), 10));
    }
}
