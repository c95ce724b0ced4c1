/*
 * Fetches the product ids for one article from the delivery service and writes them into the
 * article. doWork sends a blocking request whose Accept header carries the product-ids media type.
 * A non-success status or a wrong content type is logged as a client event and then thrown as an
 * error. Otherwise the JSON body is parsed and the ids are passed to the article in an
 * ArticleDescriptor. The three service fields come from member injection and must be set before
 * doWork runs.
 */
package com.cytaza.android2.operation.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RefreshProductIdsOperation extends Operation<OperationProgress> {

    private final Article _article;

    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    LoggingService _loggingService;

    public RefreshProductIdsOperation(Article article) {
        super(true);
        _article = article;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: " + (_article.getName() != null ? _article.getName() : _article.getId()));

        final Request request = _httpUtils.createRequestBuilder()
            .url(_settingsService.createDeliveryUrl(_article.getProductIdsHref()))
            .addHeader("Accept", VersionedEntityMimeTypes.PRODUCT_IDS)
            .build();

        // execute blocks the calling thread until the response arrives.
        final Response response = _httpUtils.getHttpClient().newCall(request).execute();

        // Both checks must pass; a successful status with a different content type is still
        // treated as an error.
        if (!response.isSuccessful() ||
            !_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.PRODUCT_IDS)) {

            String responseCode = Integer.toString(response.code());

            DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + response.code());
            LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
            clientEventPayload.httpStatusCode = responseCode;
            clientEventPayload.message = "Invalid product ids response";

            _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                .setPayload(clientEventPayload)
                .send();

            // The exception message is the response body text, which is read after the log event
            // is sent.
            throw new IOException(response.body().string());
        }

        ArticleDescriptor articleDescriptor = new ArticleDescriptor();
        articleDescriptor.productIds = parseProductIds(response.body().byteStream());
        // The descriptor carries only productIds.
        _article.updateWith(_key, this, articleDescriptor, false);

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: " + (_article.getName() != null ? _article.getName() : _article.getId()));
    }

    /**
     * Reads the productIds array from the top-level JSON object; for example,
     * {"productIds":["a","b"]} gives [a, b]. A missing field yields a missing node and so an empty
     * list, and any non-text element adds null to the list.
     */
    private List<String> parseProductIds(InputStream in) throws IOException {
        List<String> productIds = new ArrayList<String>();

        JsonNode jsonNode = new ObjectMapper().readTree(in);
        JsonNode productIdsNode = jsonNode.path("productIds");
        for (JsonNode productIdNode : productIdsNode) {
            productIds.add(productIdNode.textValue());
        }

        return productIds;
    }
}
