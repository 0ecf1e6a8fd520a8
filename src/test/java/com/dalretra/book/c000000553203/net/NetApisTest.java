/*
 * Points NetService.SERVER at a local HttpServer and calls NetApis against it. The server records
 * the last request and always answers with the same gzip-compressed JSON. Each test checks both
 * the request NetApis sent and the text it returned. The recorded fields are written on the
 * server's thread and read on the test thread, so they are volatile. status lets a test make the
 * reply an error, and stopping the server leaves the address unreachable.
 */
package com.dalretra.book.c000000553203.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import com.dalretra.book.c000000553203.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The requests NetApis sends and the replies Utility reads, against a small local server. */
public class NetApisTest extends RunningApp {

    private HttpServer server;
    private volatile String method;
    private volatile String query;
    private volatile String body;
    private volatile String acceptEncoding;
    /**
     * Reply code used for every request; 200 unless a test sets it before calling.
     */
    private volatile int status = 200;

    @Before
    public void startTestServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                // The body is compressed whatever the request asked for, and marked with
                // Content-Encoding gzip, so the reply can only be read if the client unzips it.
                gz.write("{\"resultCode\":\"000000\",\"resultMessage\":\"成功\"}"
                        .getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // The length sent is that of the compressed bytes, not of the JSON text.
            exchange.sendResponseHeaders(status, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();
        NetService.SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
    }

    @After
    public void stopTestServer() {
        server.stop(0);
    }

    @Test
    public void sendsTheMethodAndEncodedParametersAndReadsAGzipReply() throws Exception {
        NetApis apis = new NetApis(RuntimeEnvironment.getApplication());

        String reply = apis.authenticateUser("13800138000", "123456");

        // The reply is the decompressed JSON text, not the gzip bytes.
        assertEquals("{\"resultCode\":\"000000\",\"resultMessage\":\"成功\"}", reply);
        assertEquals("gzip", acceptEncoding);
        assertEquals("POST", method);
        // A POST carries every parameter in the body, so the URL has no query.
        assertNull(query);
        // m names the remote method, and the password is sent as the 64-hex-digit string shown
        // rather than as typed; v=1.0.0 must appear among the later parameters.
        assertTrue(body, body.startsWith("m=authenticateUser&msisdn=13800138000&password="
                + "8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92&"));
        assertTrue(body, body.contains("&v=1.0.0&"));

        // getPassword goes by GET, and the code "12 3&4=" must be URL-encoded (space as +, & as
        // %26, = as %3D) or it would split into extra parameters.
        apis.getPassword("13800138000", "12 3&4=");
        assertEquals("GET", method);
        assertEquals("m=sendSms&msisdn=13800138000&validateCode=12+3%264%3D", query);
    }

    @Test
    public void aFailedRequestThrowsNetException() {
        NetApis apis = new NetApis(RuntimeEnvironment.getApplication());
        // A 500 reply must raise NetException even though its body is valid JSON.
        status = 500;
        try {
            apis.getOpusContent("c000000553203");
            fail("a 500 reply was read");
        } catch (NetException expected) {
        }
        // With the server stopped the connection itself fails, and that must also surface as
        // NetException.
        server.stop(0);
        try {
            apis.getOpusContent("c000000553203");
            fail("a closed port was read");
        } catch (NetException expected) {
        }
    }
}
