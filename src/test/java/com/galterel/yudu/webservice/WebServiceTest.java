package com.galterel.yudu.webservice;

import static org.junit.Assert.assertEquals;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * WebService's request and its reading of the envelope, against
 * an HTTP server at the address of the api_server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private HttpServer mServer;
    private HttpExchange mLast;
    private int mStatus;
    private String mBody;

    @Before
    public void startServer() throws Exception {
        // Backlog 0 lets the system pick the queue length; with a fixed port, setup fails with a
        // bind error if something else already holds 8080.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        mServer.createContext("/", exchange -> {
            mLast = exchange;
            byte[] bytes = mBody.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, e.g. 30 for the not_authenticated reply; a
            // length of 0 would switch to chunked encoding instead.
            exchange.sendResponseHeaders(mStatus, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges, which frees the port for
        // the next test's server.
        mServer.stop(0);
    }

    private WebResponse send(int status, String body) {
        mStatus = status;
        mBody = body;
        return new WebService("https://api.trail-social.example/mobileapi/v1/check-for-updates/android", "GET").sendHttpRequest(null);
    }

    @Test
    public void requestReachesTheConfiguredServer() {
        WebResponse response = send(200, "{\"status\":\"success\",\"message\":\"fine\",\"data\":{\"is_latest_app\":true}}");
        assertEquals(WebResponse.ResponseCode.success, response.getResponseCode());
        assertEquals("fine", response.getMessage());
        assertEquals("/mobileapi/v1/check-for-updates/android", mLast.getRequestURI().getPath());
        assertEquals("2.0.1", mLast.getRequestHeaders().getFirst("X-App-Version"));
    }

    @Test
    public void errorEnvelopeJoinsFieldErrorsAndKeepsTheCode() {
        WebResponse response = send(422, "{\"status\":\"error\",\"error_code\":7,\"errors\":{\"email\":[\"The email has already been taken.\"]}}");
        assertEquals(WebResponse.ResponseCode.error, response.getResponseCode());
        assertEquals(7, response.getErrorCode());
        assertEquals(true, response.getMessage().contains("The email has already been taken."));
    }

    @Test
    public void notAuthenticatedAndNonJsonBodies() {
        WebResponse out = send(401, "{\"status\":\"not_authenticated\"}");
        assertEquals(WebResponse.ResponseCode.sessionOut, out.getResponseCode());
        assertEquals(AppContext.get().getString(R.string.api_session_out_response), out.getMessage());

        WebResponse invalid = send(500, "<html>oops</html>");
        assertEquals(WebResponse.ResponseCode.error, invalid.getResponseCode());
        assertEquals(AppContext.get().getString(R.string.api_invalid_response), invalid.getMessage());
    }
}
