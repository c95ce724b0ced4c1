package com.cytaza.android2.logging;

import android.os.Build;

import com.google.common.base.Strings;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service class for handling logging calls for client errors and exceptions
 */
@Singleton
public class LoggingService {

    @Inject
    HttpUtils _httpUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject BackgroundExecutor _backgroundExecutor;
    @Inject
    AnalyticsTracker _analyticsTracker;

    /** Error or exception type */
    public enum ClientEventErrorType {
        xmlParse("xmlParse"),
        jsonParse("jsonParse"),
        entitlement("entitlement"),
        unexpectedResponse("unexpectedResponse"),
        failureResponse("failureResponse"),
        missingData("missingData"),
        extraction("extraction");

        /**
         * This string is what toString returns and what is sent; it matches the constant name.
         */
        private String _type;

        private ClientEventErrorType(String type) {
            _type = type;
        }

        @Override
        public String toString() {
            return _type;
        }
    }

    /** Event type to log */
    public enum ClientEvent {
        ArticleManifestError("ArticleManifestError"),
        ArticleParseError("ArticleParseError"),
        CollectionManifestError("CollectionManifestError"),
        DownloadError("DownloadError"),
        UpdateError("UpdateError"),
        ArticleDownloadError("ArticleDownloadError"),
        CollectionDownloadError("CollectionDownloadError"),
        CollectionPurchaseError("CollectionPurchaseError"),
        ArticlePurchaseError("ArticlePurchaseError"),
        PublicationViewUpdateError("PublicationViewUpdateError"),
        ArticleUpdateError("ArticleUpdateError"),
        CollectionUpdateError("CollectionUpdateError"),
        EntitlementUpdateError("EntitlementUpdateError"),
        EntitlementRejection("EntitlementRejection"),
        EntitlementError("EntitlementError");


        /**
         * This string is what toString returns and what is sent as the code parameter.
         */
        private String _event;

        private ClientEvent(String event) {
            _event = event;
        }

        @Override
        public String toString() {
            return _event;
        }
    }

    /** Underlying reason of the logged event */
    public enum ClientEventUnderlyingReason {
        CannotParseResponse("CannotParseResponse"),
        RequestFailed("RequestFailed"),

        /** When the MD5 checksum of the downloaded package does not match the expected MD5 in the manifest file */
        MD5Mismatch("MD5Mismatch"),

        /** When the download size of the package does not match the expected size specified in the database */
        ArticleSizeMismatch("ArticleSizeMismatch"),

        /** Downloading of the package failed */
        ArticleDownloadFailed("ArticleDownloadFailed"),

        /** Add of the receipt to the catalog failed */
        CannotAddReceipt("CannotAddReceipt"),

        /** Purchasing the article failed */
        PurchaseFailed("PurchaseFailed"),

        /** Cannot open the purchase dialog (such as Google Wallet purchase dialog) */
        CannotOpenPurchaseDialog("CannotOpenPurchaseDialog"),

        /** Purchase information is missing */
        MissingPurchaseInfo("MissingPurchaseInfo"),

        WrongUserSignedIn("WrongUserSignedIn"),

        /** No user is signed-in for doing authenticated operations. */
        UserNotSignedIn("UserNotSignedIn"),

        /** Purchase quota exceeded for the current user for this publisher */
        PublisherQuotaExceeded("PublisherQuotaExceeded"),

        /** Communication with the purchase system (such as Google Play) failed */
        CannotContactStore("CannotContactStore"),

        /** Content failed to load */
        CannotLoadArticle("CannotLoadArticle")
        ;

        /**
         * This string is what toString returns and what appears in the data string.
         */
        private String _reason;

        private ClientEventUnderlyingReason(String reason) {
            _reason = reason;
        }

        @Override
        public String toString() {
            return _reason;
        }
    }

    /**
     * Extra HTTP details appended to the data string; any field left null is omitted.
     */
    public static class ClientEventPayload {

        /** HTTP status code */
        public String httpStatusCode;

        /** HTTP status string or curl output */
        public String httpStatusString;

        /** Error message from the server response */
        public String message;

        /** Url that was invoked to get the response */
        public String requestUrl;

        /** The ticket used for authentication */
        public String entitlementTicket;


        /**
         * Null fields are kept here as null entries and dropped later by getKeyValuePairsString.
         */
        public Map<String, String> getPropertiesMap() {
            Map<String, String> prop = new HashMap<String, String>();
            prop.put("httpStatusCode", httpStatusCode);
            prop.put("httpStatusString", httpStatusString);
            prop.put("message", message);
            prop.put("requestUrl", requestUrl);
            prop.put("entitlementTicket", entitlementTicket);
            return prop;
        }


    }

    /**
     * Sends the data to the logging endpoint. This does not guarantee to send the data. If there
     * is error in logging it will be ignored and logged when enabled. To see logging errors
     * check {@link DpsLogCategory#LOGGING}.
     */
    public void logClientEvent(String entityId, ClientEvent event, ClientEventErrorType clientEventErrorType, String data) {

        // A null event leaves code null, and sendClientEvent then leaves the code parameter out
        // entirely.
        final String code = event == null ? null : event.toString();

        Map<String, String> otherParams = new HashMap<String, String>();
        // A null error type is stored as a null value, which getKeyValuePairsString drops, so
        // description becomes empty and is not sent.
        otherParams.put("errorType", clientEventErrorType == null ? null : clientEventErrorType.toString());
        final String description = getKeyValuePairsString(otherParams);

        sendClientEventInBackground(entityId, code, description, data);
    }


    /**
     * Sends the data to the logging endpoint. This does not guarantee to send the data. If there
     * is error in logging it will be ignored and logged when enabled. To see logging errors
     * check {@link DpsLogCategory#LOGGING}.
     */
    public void logClientEvent(String entityId, ClientEvent event, ClientEventErrorType clientEventErrorType, String integratorId, String articleId, String responseSizeExpected, String responseSizeActual, String message, ClientEventUnderlyingReason reason, ClientEventPayload payload) {
        // Null arguments are dropped when flattened, but an empty string is kept, giving
        // "message=" for an empty message. These keys are exactly what the endpoint receives in
        // the data field.
        Map<String, String> otherParams = new HashMap<String, String>();
        otherParams.put("articleId", articleId);
        otherParams.put("integratorId", integratorId);
        otherParams.put("responseSizeActual", responseSizeActual);
        otherParams.put("responseSizeExpected", responseSizeExpected);
        otherParams.put("message", message);
        otherParams.put("underlayingReason", reason == null ? null: reason.toString());

        String data = getKeyValuePairsString(otherParams);
        // Payload properties are appended after one space, e.g. "message=x" and {requestUrl=u}
        // give "message=x requestUrl=u". If the first part is empty the result starts with a
        // space; if the payload flattens to nothing it ends with one.
        if(payload != null){
            Map<String, String> properties = payload.getPropertiesMap();
            String stringProperties = getKeyValuePairsString(properties);
            data += " " + stringProperties;
        }

        // The flattened string travels as the data query parameter, while the error type goes into
        // description.
        logClientEvent(entityId, event, clientEventErrorType, data);
    }

    public LoggingServiceParameterBuilder createLogBuilder() {
        return new LoggingServiceParameterBuilder(this);
    }

    /**
     * Sends the event with all parameters in the background
     */
    protected void sendClientEventInBackground(final String entityId, final String code, final String description, final String data) {
        // Wrapping the call in a Runnable keeps the blocking HTTP request off the caller's thread;
        // the caller never learns whether sending worked.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                sendClientEvent(entityId, code, description, data);
            }
        };

        _backgroundExecutor.execute(runner);
    }

    /**
     * Sends the event with all parameters as query parameters to the logging endpoint
     */
    protected void sendClientEvent(String entityId, String code, String description, String data){

        // Only IOException is caught; unchecked exceptions from settings, utilities or URL
        // building propagate to the background executor.
        try {
            // The endpoint is read on every send, so a changed setting applies to the next event.
            // When it is null or empty nothing is sent and nothing is logged.
            String url = _settingsService.getLoggingEndpoint();
            if(!Strings.isNullOrEmpty(url)) {

                // Default parameters come first in the query, followed by the optional ones below.
                List<NameValuePair> params = getDefaultQueryParams();

                // Each optional parameter is left out when null or empty rather than sent blank.
                if (!Strings.isNullOrEmpty(entityId)) {
                    params.add(new BasicNameValuePair("entityId", entityId));
                }

                if (!Strings.isNullOrEmpty(code)) {
                    params.add(new BasicNameValuePair("code", code));
                }

                if (!Strings.isNullOrEmpty(description)) {
                    params.add(new BasicNameValuePair("description", description));
                }

                if (!Strings.isNullOrEmpty(data)) {
                    params.add(new BasicNameValuePair("data", data));
                }

                // The "?" is part of the path piece, so the encoded parameters are appended
                // directly after it.
                url = UriUtils.combinePathParts(url, "/logClientEvent?") + _httpUtils.encodeUrlParameters(params);

                Request request = _httpUtils.createRequestBuilder()
                        .url(url)
                        .build();

                Call call = _httpUtils.getHttpClient().newCall(request);
                // execute blocks until the response arrives, so this method must not run on the
                // main thread.
                Response response = call.execute();

                // A non-2xx response is only logged as a warning; there is no retry.
                if(!response.isSuccessful()) {
                    DpsLog.w(DpsLogCategory.LOGGING, "Unsuccessful response code [%d] received from logging server.", response.code());
                }
                response.body().close();
            }
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.LOGGING, e, "Error while logging using logClientEvent");
        }
    }

    /**
     *  Returns the list of default parameters to send to the logging service. Currently this
     *  contains device name, device id, operating system version, client version,
     *  application id and project id.
     */
    protected List<NameValuePair> getDefaultQueryParams(){
        // A new mutable list is built on each call, so callers may append to it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
        params.add(new BasicNameValuePair("sessionId", _analyticsTracker.getDeviceId()));
        params.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("clientVersion", _deviceUtils.getMarketingVersion()));
        params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
        params.add(new BasicNameValuePair("accountId", _settingsService.getProjectId()));

        return params;
    }

    /**
     * Method for flattening map to a single string. The format will be a key=value string and each such
     * entries separated by space. Entries with null values are ignored.
     */
    protected String getKeyValuePairsString(Map<String, String> map){

        // Each non-null entry gets a trailing separator and the last character is cut afterwards;
        // this relies on the separator being one character long.
        String result = "";
        String entitySeparator = " ";

        // HashMap iteration order is unspecified, so key order can differ between calls. Values
        // are not escaped, so a value with a space or '=' cannot be split back reliably. Example:
        // {a=1, b=null, c=x} gives "a=1 c=x" or "c=x a=1".
        for(Map.Entry<String, String> entry: map.entrySet()){
            if(entry.getValue() != null){
                result += String.format("%s=%s", entry.getKey(), entry.getValue()) + entitySeparator;
            }
        }

        // An empty or all-null map leaves result empty, and it is returned as is.
        if(!Strings.isNullOrEmpty(result))
            result = result.substring(0, result.length() - 1);

        return result;
    }

}
