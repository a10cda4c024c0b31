/*
 * Tests HttpClient against a local MockWebServer: how paths, query parameters and headers are
 * combined, which User-Agent each call style sends, which Content-Type each POST style uses, how
 * JSON is parsed into models, and how failures become ApiException. Each test queues responses,
 * makes its calls, then reads the recorded requests in order.
 */
package com.tapsdk.tapad.internal.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.internal.http.exception.ApiException;
import com.tapsdk.tapad.internal.http.util.JsonParser;
import com.tapsdk.tapad.internal.http.util.JsonType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * As a JUnit rule the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private HttpClient client;

    /**
     * Model with the (JSONObject) constructor that JsonParser calls; a missing name becomes an
     * empty string.
     */
    static class Foo {
        final String name;

        Foo(JSONObject json) {
            name = json.optString("name");
        }
    }

    @Before
    public void setUp() {
        // The base URL ends in /api, so a call path of /items is sent as /api/items.
        client = new HttpClient.Builder().setBaseUrl(server.url("/api").toString())
                .setClient(new OkHttpClient()).setUserAgent("SDK/1").build();
    }

    @Test
    public void getSendsEncodedParamsHeadersAndCombinedUserAgent() throws Exception {
        server.enqueue(new MockResponse().setBody("plain"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("n", "1");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Id", "7");
        headers.put("User-Agent", "Caller/2");

        assertEquals("plain", client.getStringWithHeaders("/items?x=0", params, headers));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The existing query x=0 is kept and the params follow with &; URL encoding turns the
        // space into + and & into %26.
        assertEquals("/api/items?x=0&q=a+b%26c&n=1", request.getPath());
        assertEquals("7", request.getHeader("X-Id"));
        // The caller's User-Agent comes first and the builder's SDK/1 is appended after a space.
        assertEquals("Caller/2 SDK/1", request.getHeader("User-Agent"));
    }

    @Test
    public void rxGetDeliversBodyAndKeepsOkHttpAgentWithoutCallerOrSystemAgent() throws Exception {
        server.enqueue(new MockResponse().setBody("rx"));

        // blockingFirst blocks until the first value arrives.
        assertEquals("rx", client.getStringAsync("/rx").blockingFirst());
        // Only OkHttp's own default agent is sent on this path.
        assertTrue(server.takeRequest().getHeader("User-Agent").startsWith("okhttp/"));
    }

    @Test
    public void postJsonUsesCallerContentTypeElseApplicationJson() throws Exception {
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        JSONObject body = new JSONObject().put("k", "v");

        assertEquals("one", client.postStringJson("/p", body));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"k\":\"v\"}", request.getBody().readUtf8());
        // startsWith because OkHttp appends a charset parameter to the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));

        // A Content-Type in the headers replaces the JSON default.
        assertEquals("two", client.postString("/p", null, Collections.singletonMap("Content-Type", "text/plain"), body));
        assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("text/plain"));
    }

    @Test
    public void parsedEnvelopeAndTypedRxResponses() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"name\":\"ad\"}}"));
        server.enqueue(new MockResponse().setBody("{\"name\":\"typed\"}"));

        // The body is a success/data envelope whose data object becomes a Foo.
        ApiResponse<Foo> response = client.getParsed(new JsonType<ApiResponse<Foo>>() {}, "/envelope");
        assertTrue(response.success);
        assertEquals("ad", response.data.name);
        // getAsync parses the whole body with Foo's constructor, with no envelope.
        assertEquals("typed", client.getAsync(Foo.class, "/typed").blockingFirst().name);
    }

    @Test
    public void envelopeRulesAndParseFailures() throws Exception {
        // A missing success reads as false and missing data as null.
        ApiResponse<Foo> empty = JsonParser.parseWithType("{}", new JsonType<ApiResponse<Foo>>() {});
        assertFalse(empty.success);
        assertNull(empty.data);

        // data must be an object; a number fails the parse.
        assertThrows(JSONException.class, () -> JsonParser.parseWithType("{\"data\":1}", new JsonType<ApiResponse<Foo>>() {}));
        // String has no (JSONObject) constructor, so the reflection failure is rethrown as
        // JSONException.
        assertThrows(JSONException.class, () -> JsonParser.parseWithClass("{}", String.class));
    }

    @Test
    public void postBytesSendsProtobufAndReturnsStatus() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));

        // postBytes returns the HTTP status, 201 here, not the body.
        assertEquals(201, client.postBytes("/pb", null, null, new byte[]{1, 2, 3}));
        RecordedRequest request = server.takeRequest();
        assertEquals("application/x-protobuf", request.getHeader("Content-Type"));
        assertArrayEquals(new byte[]{1, 2, 3}, request.getBody().readByteArray());

        // The first response was closed, so its connection carries the second call.
        assertEquals(200, client.postBytes("/pb", null, null, new byte[0]));
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void failuresKeepStatusAndBodyElseCode9999() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));

        // A non-2xx response keeps its status and body in the exception.
        ApiException notFound = assertThrows(ApiException.class, () -> client.getString("/gone"));
        assertEquals(404, notFound.code);
        assertEquals("missing", notFound.body);

        // With the server stopped the connection fails, which is reported as code 9999.
        server.shutdown();
        assertEquals(9999, assertThrows(ApiException.class, () -> client.getString("/gone")).code);
    }
}
