/*
 * Builds OkHttp requests that carry the app's DPS client headers, and checks responses by status
 * code and Content-Type. The constructor injects its own fields from the application graph before
 * configuring the client, so _httpClient is set before it is used. A session id is created on the
 * first header build and reused for the life of the singleton, while each call gets a fresh
 * request id. The preview flag stays null until setIsPreview is called and is treated as false
 * until then.
 */
package com.cytaza.android2.utils;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@Singleton
public class HttpUtils {

    private Boolean _isPreview = null;
    private String _sessionId = null;

    @Inject
    public HttpUtils() {
        // Must run before the timeout calls below, because those dereference the injected
        // _httpClient.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Both timeouts are set on the injected client itself, so every request sent through
        // getHttpClient inherits them.
        _httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        _httpClient.setReadTimeout(10, TimeUnit.SECONDS);
    }

    @Inject
    OkHttpClient _httpClient;

    public Request.Builder createRequestBuilder() {
        return new Request.Builder().headers(getDpsHeaders());
    }

    public OkHttpClient getHttpClient() {
        return _httpClient;
    }

    public Headers getDpsHeaders() {
        // Lazily created once, so all requests from this instance share one session id.
        if (_sessionId == null)
            _sessionId = UUID.randomUUID().toString();

        String requestId = UUID.randomUUID().toString();

        Headers.Builder hb = new Headers.Builder().add("x-dps-client-id", "viewer_android_google")
                .add("x-dps-client-version", "2015.8.0").add("x-dps-client-session-id", _sessionId)
                .add("x-dps-client-request-id", requestId);

        // The preview header is added only after setIsPreview(true); a flag that was never set
        // counts as off.
        if (getIsPreview())
            hb.add("x-dps-preview", "true");

        return hb.build();
    }

    public String encodeUrlParameters(List<NameValuePair> params) {

        // A null list yields an empty string, and otherwise pairs are joined as UTF-8 form
        // encoding.
        return (params != null ? URLEncodedUtils.format(params, "utf-8") : "");
    }

    /**
     * Accepts 200 through 299 inclusive: 204 gives true, while 199 and 300 give false.
     */
    public static boolean isHttpSuccessful(int statusCode) {
        return statusCode >= HttpURLConnection.HTTP_OK
                && statusCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    public void setIsPreview(boolean isPreview) {
        _isPreview = isPreview;
    }

    /**
     * With a null mimeType the same request is returned unchanged; otherwise a rebuilt copy gets
     * an extra Accept header, appended rather than replacing any existing one.
     */
    public Request addMimeType(Request request, String mimeType) {

        if (mimeType != null) {
            Request.Builder builder = request.newBuilder();
            builder.addHeader("Accept", mimeType);
            request = builder.build();
        }

        return request;
    }

    /**
     * Requires an exact, case-insensitive match, so "application/json; charset=utf-8" fails
     * against "application/json". A null expected type or a missing header also fails, and each
     * failure is logged.
     */
    public boolean isContentTypeValid(Response response, String expectedContentType) {
        boolean valid = true;
        String responseContentType = response.header("Content-Type");

        if (expectedContentType == null || responseContentType == null
                || !responseContentType.equalsIgnoreCase(expectedContentType)) {
            DpsLog.e(DpsLogCategory.NETWORK,
                    "HttpUtils.validateFromResponseHeader failed, expected=%s, actual=%s",
                    expectedContentType, responseContentType != null ? responseContentType : "");
            valid = false;
        }

        return valid;
    }

    private boolean getIsPreview() {
        // Maps the unset (null) state to false.
        return _isPreview == null ? false : _isPreview;
    }

}
