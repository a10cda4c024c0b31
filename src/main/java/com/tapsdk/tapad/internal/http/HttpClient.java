/*
 * Wraps an OkHttpClient to send GET and POST requests against one base URL. Replies come back as a
 * raw string, parsed through a JsonType, mapped onto a Class, or as an Observable of any of these.
 * Every string, parsed and typed call ends in executeRequest, which joins base URL and path, adds
 * query arguments and headers, composes the User-Agent and body, and turns failures into
 * ApiException. The async forms wrap the matching blocking call in Observable.create, so the
 * request runs only on subscription, on the subscribing thread unless a scheduler is applied.
 * Instances are made only through Builder, which requires a base URL.
 */
package com.tapsdk.tapad.internal.http;

import com.tapsdk.tapad.internal.http.exception.ApiException;
import com.tapsdk.tapad.internal.http.util.JsonParser;
import com.tapsdk.tapad.internal.http.util.JsonType;
import com.tapsdk.tapad.internal.http.util.UrlBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Prefix for every request; the path is appended by plain string concatenation, so the caller
     * controls the separator, e.g. base "a/" and path "b" give "a/b".
     */
    private final String baseUrl;

    /**
     * Appended after a space to the system or caller-supplied agent in executeRequest; it is never
     * sent on its own when neither of those exists.
     */
    private String userAgent;

    /**
     * Executes every call; build() does not check it, so setClient must be called before any
     * request is made.
     */
    private final OkHttpClient okHttpClient;

    private HttpClient(Builder builder) {
        baseUrl = builder.baseUrl;
        userAgent = builder.userAgent;
        okHttpClient = builder.client;
    }

    /**
     * Collects settings for HttpClient; each setter returns the builder for chaining, and a later
     * call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        private String baseUrl;

        private String userAgent;
        private OkHttpClient client;

        public Builder() {
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * Only baseUrl is checked here; a builder with no user agent or client still builds.
         */
        public HttpClient build() {
            if (this.baseUrl == null) {
                throw new IllegalStateException("baseUrl required");
            }
            return new HttpClient(this);
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }
    }

    /**
     * Emits the raw GET body once; request failures reach the subscriber through onError rather
     * than being thrown from this call.
     */
    public Observable<String> getStringAsync(final String path) {
        return getStringAsyncWithParams(path, null);
    }

    public Observable<String> getStringAsyncWithParams(final String path, final Map<String, String> params) {
        return getStringAsyncWithHeaders(path, params, null);
    }

    /**
     * Nothing is sent when this returns; each subscription triggers its own GET because the
     * blocking call is made inside subscribe.
     */
    public Observable<String> getStringAsyncWithHeaders(final String path, final Map<String, String> params, final Map<String, String> headers) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Catching Error as well as Exception routes even fatal throwables to the emitter
                // instead of letting them escape subscribe.
                try {
                    String data = getStringWithHeaders(path, params, headers);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Same deferred pattern as the GET form, issuing one POST per subscription with the JSON body
     * serialized inside executeRequest.
     */
    public Observable<String> postStringAsync(final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String data = postString(path, params, headers, body);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    public Observable<String> postStringAsyncJson(final String path, final JSONObject body) {
        return postStringAsync(path, null, null, body);
    }

    /**
     * Returns only the status code; the response is closed unread and no User-Agent rewriting
     * is applied. A null body sends a POST without a body.
     */
    public int postBytes(final String path, final Map<String, String> params, final Map<String, String> headers, final byte[] body) throws IOException {
        // Query parameters are attached to the joined URL by UrlBuilder, in the same way as in
        // executeRequest.
        String url = UrlBuilder.buildUrl(baseUrl + path, params);
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // The body is always labelled as protobuf, whatever the headers map holds.
        RequestBody requestBody = (body == null) ? null : RequestBody.create(MediaType.parse("application/x-protobuf"), body);
        builder.method("POST", requestBody);

        Request request = builder.build();
        Response response = okHttpClient.newCall(request).execute();
        // Closing right after execute releases the connection; the status code stays readable on
        // the closed Response.
        response.close();
        return response.code();
    }

    /**
     * Delegates to the typed async GET with no query parameters.
     */
    public <T> Observable<T> getAsync(final Class<T> klass, final String path) {
        return getTypedAsync(klass, path, null);
    }

    /**
     * Parsed variants hand the response text to JsonParser.parseWithType; the typed variants
     * further down use parseWithClass with a Class instead.
     */
    public <T> T getParsed(final JsonType<T> jsonType, final String path) throws IOException, JSONException, ApiException {
        return getParsedWithParams(jsonType, path, null);
    }

    public <T> T getParsedWithParams(final JsonType<T> jsonType, final String path, final Map<String, String> params) throws IOException, JSONException, ApiException {
        return getParsedWithHeaders(jsonType, path, params, null);
    }

    /**
     * A JSONException raised while parsing propagates separately from the ApiException raised for
     * HTTP failures.
     */
    public <T> T getParsedWithHeaders(final JsonType<T> jsonType, final String path, final Map<String, String> params, final Map<String, String> headers) throws IOException, JSONException, ApiException {
        String content = getStringWithHeaders(path, params, headers);
        return JsonParser.parseWithType(content, jsonType);
    }

    /**
     * Sends the POST through executeRequest, then parses the returned text with the given
     * JsonType.
     */
    public <T> T postParsed(final JsonType<T> jsonType, final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) throws IOException, JSONException, ApiException {
        String content = postString(path, params, headers, body);
        return JsonParser.parseWithType(content, jsonType);
    }

    public <T> T postParsedJson(final JsonType<T> jsonType, final String path, final JSONObject body) throws IOException, JSONException, ApiException {
        return postParsed(jsonType, path, null, null, body);
    }

    /**
     * Typed GET: fetches the body as text, then maps it onto klass through
     * JsonParser.parseWithClass.
     */
    public <T> T getTyped(final Class<T> klass, final String path, final Map<String, String> params) throws IOException, JSONException, ApiException {
        return getTypedWithHeaders(klass, path, params, null);
    }

    public <T> T getTypedWithHeaders(final Class<T> klass, final String path, final Map<String, String> params, final Map<String, String> headers) throws IOException, JSONException, ApiException {
        String content = getStringWithHeaders(path, params, headers);
        return JsonParser.parseWithClass(content, klass);
    }

    public <T> T postTyped(final Class<T> klass, final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) throws IOException, JSONException, ApiException {
        String content = postString(path, params, headers, body);
        return JsonParser.parseWithClass(content, klass);
    }

    public <T> T postTypedJson(final Class<T> klass, final String path, final JSONObject body) throws IOException, JSONException, ApiException {
        return postTyped(klass, path, null, null, body);
    }

    public String getString(final String path) throws IOException, ApiException {
        return getStringWithParams(path, null);
    }

    public String getStringWithParams(final String path, final Map<String, String> params) throws IOException, ApiException {
        return getStringWithHeaders(path, params, null);
    }

    /**
     * A null body makes executeRequest build the request without a body.
     */
    public String getStringWithHeaders(final String path, final Map<String, String> params, final Map<String, String> headers) throws IOException, ApiException {
        return executeRequest(path, params, headers, "GET", null);
    }

    /**
     * POST with optional query arguments and headers; a Content-Type entry in headers overrides
     * the JSON default for the body.
     */
    public String postString(final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) throws IOException, ApiException {
        return executeRequest(path, params, headers, "POST", body);
    }

    /**
     * Same as postString with no query arguments or extra headers.
     */
    public String postStringJson(final String path, final JSONObject body) throws IOException, ApiException {
        return executeRequest(path, null, null, "POST", body);
    }

    public <T> Observable<T> getParsedAsync(final JsonType<T> jsonType, final String path) {
        return getParsedAsyncWithParams(jsonType, path, null);
    }

    public <T> Observable<T> getParsedAsyncWithParams(final JsonType<T> jsonType, final String path, final Map<String, String> params) {
        return getParsedAsyncWithHeaders(jsonType, path, params, null);
    }

    /**
     * Emits the parsed GET result once per subscription; parse errors reach onError like network
     * errors.
     */
    public <T> Observable<T> getParsedAsyncWithHeaders(final JsonType<T> jsonType, final String path, final Map<String, String> params, final Map<String, String> headers) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    T data = getParsedWithHeaders(jsonType, path, params, headers);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    public <T> Observable<T> postParsedAsync(final JsonType<T> jsonType, final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                // Unlike the other async wrappers, this one checks isDisposed before signalling,
                // so an observer that has unsubscribed gets no terminal event once the request
                // finishes.
                try {
                    T data = postParsed(jsonType, path, params, headers, body);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    if (!emitter.isDisposed())
                        emitter.onError(e);
                } finally {
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public <T> Observable<T> postParsedAsyncJson(final JsonType<T> jsonType, final String path, final JSONObject body) {
        return postParsedAsync(jsonType, path, null, null, body);
    }

    public <T> Observable<T> getTypedAsync(final Class<T> klass, final String path, final Map<String, String> params) {
        return getTypedAsyncWithHeaders(klass, path, params, null);
    }

    /**
     * Typed counterpart of the parsed async GET, mapping the body onto klass inside subscribe.
     */
    public <T> Observable<T> getTypedAsyncWithHeaders(final Class<T> klass, final String path, final Map<String, String> params, final Map<String, String> headers) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    T data = getTypedWithHeaders(klass, path, params, headers);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * klass is not declared final but is effectively final, which lets the anonymous class capture
     * it.
     */
    public <T> Observable<T> postTypedAsync(Class<T> klass, final String path, final Map<String, String> params, final Map<String, String> headers, final JSONObject body) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    T data = postTyped(klass, path, params, headers, body);
                    emitter.onNext(data);
                } catch (Exception | Error e) {
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    public <T> Observable<T> postTypedAsyncJson(final Class<T> klass, final String path, final JSONObject body) {
        return postTypedAsync(klass, path, null, null, body);
    }

    /**
     * Shared path for the string, parsed and typed calls; a non-2xx status leaves as ApiException
     * with that status and body, and any other failure as ApiException code 9999.
     */
    private String executeRequest(final String path, final Map<String, String> queryArgs, final Map<String, String> headers,
                                  final String httpMethod, final JSONObject body) throws IOException, ApiException {
        // Null queryArgs and headers are accepted; the convenience overloads pass null when they
        // have none.
        String url = UrlBuilder.buildUrl(baseUrl + path, queryArgs);
        Request.Builder builder = new Request.Builder().url(url);
        // Starts empty, so when no User-Agent header is supplied only the system agent is
        // considered below.
        String userAgentHeader = "";
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // The match is case-sensitive: only the exact key "User-Agent" is pulled out for
                // merging, and any other spelling is added as an ordinary header.
                if (header.getKey().equals("User-Agent")) {
                    userAgentHeader = header.getValue();
                } else {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }

        // A caller-supplied User-Agent replaces the system one; the SDK agent is appended to either
        String defaultUserAgent = "";
        String httpAgent = System.getProperty("http.agent");
        if (httpAgent != null && httpAgent.length() > 0) {
            defaultUserAgent = httpAgent + " " + userAgent;
        }
        // Example: system agent "A", header "B" and SDK agent "S" give "B S"; with no header they
        // give "A S"; with neither, this method sets no User-Agent.
        if (userAgentHeader != null && userAgentHeader.length() > 0) {
            defaultUserAgent = userAgentHeader + " " + userAgent;
        }
        if (defaultUserAgent.length() > 0) {
            // removeHeader clears any User-Agent added earlier on this builder, so exactly one
            // composed value is sent.
            builder.removeHeader("User-Agent");
            builder.addHeader("User-Agent", defaultUserAgent);
        }

        RequestBody requestBody;
        // A bodyless GET, and a POST whose body is null, both take this branch.
        if (body == null) {
            requestBody = null;
            builder.method(httpMethod, requestBody);
        } else {
            String contentType = null;
            if (headers != null && headers.containsKey("Content-Type")) { // customized content type
                String headerValue = headers.get("Content-Type");
                if (headerValue != null) {
                    contentType = headerValue;
                }
            }
            // A missing or empty Content-Type falls back to JSON, which matches the
            // body.toString() text sent below.
            if (contentType == null || contentType.length() == 0) {
                contentType = "application/json";
            }
            requestBody = RequestBody.create(MediaType.parse(contentType), body.toString());
            builder.method(httpMethod, requestBody);
        }


        Response response = null;
        try {
            Request request = builder.build();
            response = okHttpClient.newCall(request).execute();
            // isSuccessful covers statuses 200 to 299; a success with no body yields an empty
            // string rather than null.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    return response.body().string();
                }
                return "";
            } else {
                // The error body is read so the exception carries the server's detail; e.g. a 404
                // becomes ApiException(404, reason phrase, body text).
                String message = "";
                if (response.body() != null) {
                    message = response.body().string();
                }
                throw new ApiException(response.code(), response.message(), message);
            }
        } catch (Exception e) {
            // closing the response anyway
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                }
            }
            // Needed because this catch also traps the ApiException raised above for non-2xx
            // replies; without the check it would be rewrapped as 9999 and lose its status.
            if (e instanceof ApiException) {
                throw (ApiException) e;
            }
            throw new ApiException(9999, e.getMessage(), "");
        }
    }
}
