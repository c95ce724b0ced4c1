/*
 * Signs a user in against a direct entitlement server and returns the parsed result. getToken uses
 * the injected parser to build an XML credentials body and posts it with OkHttp to the endpoint's
 * SignInWithCredentials path, with the app id, app version and device id in the query. It passes a
 * successful body back to the parser. Missing credentials and unsuccessful HTTP replies are
 * reported through the response object instead of being thrown, while network and XML parse
 * failures come out as IOException.
 */
package com.cytaza.android2.entitlement;

import com.google.common.base.Strings;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService {

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    DirectEntitlementParser _xmlParser;

    @Inject
    public DirectEntitlementService() {
    }

    /**
     * This type is used both for the request body and for the Accept header, so the server is
     * asked to answer in XML.
     */
    protected static final MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");

    /**
     * Performs the token endpoint authentication request.
     *
     * @throws IOException
     */
    public DirectEntitlementResponse getToken(String serverEndpoint, String username, String password, String productId) throws IOException {
        DirectEntitlementResponse response;

        // Both credentials are required; if either is null or empty, no request is sent and the
        // default response (httpResponseCode -1, null token) is returned.
        if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
            String postBody = _xmlParser.createCredentialsPayload(username, password);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The query parameters are added in this order: appId from productId, appVersion from
            // the device's marketing version, and uuid from the analytics device id.
            params.add(new BasicNameValuePair("appId", productId));
            params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            params.add(new BasicNameValuePair("uuid", _analyticsTracker.getDeviceId()));

            Request request = _httpUtils
                    .createRequestBuilder()
                    .url(serverEndpoint + "/SignInWithCredentials?" + _httpUtils.encodeUrlParameters(params))
                    .post(RequestBody.create(CONTENT_TYPE_XML, postBody))
                    .addHeader("Accept", CONTENT_TYPE_XML.toString())
                    .build();

            // This call blocks the calling thread until the server replies, and connection
            // failures propagate as IOException.
            Response httpResponse = _httpUtils.getHttpClient().newCall(request).execute();

            response = new DirectEntitlementResponse();

            // isSuccessful covers 2xx codes, and in that case the parser reads the body stream and
            // closes it.
            if (httpResponse.isSuccessful()) {
                InputStream results = httpResponse.body().byteStream();
                response = _xmlParser.parseSignInResponse(results);
            } else {
                // Only the status code is kept; for example, a 401 reply gives httpResponseCode
                // 401 with a null token and errorCode, and the body is closed unread.
                response.httpResponseCode = httpResponse.code();
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", httpResponse.code());
                httpResponse.body().close();
            }

            // This keeps the result non-null for callers whatever the parser returns.
            if (response == null) {
                response = new DirectEntitlementResponse();
            }

        } else {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
            response = new DirectEntitlementResponse();
        }

        return response;
    }

}
