/*
 * Downloads a single manifest.json for an article into the article's root directory. doWork
 * resolves the delivery URL from the article's content href. For a protected article it also
 * builds entitlement headers from an already-held entitlement, then hands control to the base
 * download flow. startDownloads reads the URL and headers that doWork stored, so they must be set
 * before the base flow calls it. No progress is reported, and success and failure are only logged.
 */
package com.cytaza.android2.operation.article;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.entitlement.Entitlement;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ManifestJsonDownloadOperation extends AbstractArticleDownloadOperation {

    @Inject
    EntitlementService _entitlementService;

    protected final Article _article;
    protected final Collection _collection;

    /**
     * Both fields stay null until doWork assigns them.
     */
    private String _manifestJsonUrl = null;
    private List<NameValuePair> _headers = null;

    public ManifestJsonDownloadOperation(
            Article article,
            Collection collection,
            DpsDownloadManager downloadManager,
            ThreadUtils threadUtils,
            SettingsService settingsService)
            throws IOException {
        // The nulls and false are fixed arguments for the base class; this operation needs only
        // the article, download manager, thread utilities and settings service from it.
        super(article, null, downloadManager, threadUtils, null, settingsService, false);
        _article = article;
        _collection = collection;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // no progress bar for json download
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        checkForInterruption();

        // The settings service turns the article's content href into a full delivery URL; a null
        // result stops the operation below.
        _manifestJsonUrl = _settingsService.createDeliveryUrl(_article.getContentHref());

        // URL is always known by the time we get here, otherwise it's a programming error
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was an article refresh operation performed?");
        }

        _headers = new ArrayList<>();
        // Only PROTECTED articles get headers. For any other access state the list stays empty and
        // the request goes out without them.
        if (_article.getAccessState() == AccessState.PROTECTED) {
            Entitlement entitlement = _entitlementService.getExistingEntitlement(
                    Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
            // A missing entitlement, or one whose isEntitlement() is false, adds no headers, yet
            // the download still proceeds.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new BasicNameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new BasicNameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                _headers.add(new BasicNameValuePair("x-es-ticket",
                        Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        super.doWork();
    }

    @Override
    protected void prepareDownloads() throws Exception {
        // no op
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for article:%s", _article.getId());
        // The file is fetched from the delivery URL into the article's temp root, under the name
        // manifest.json, with the article root as the other target. The headers built in doWork
        // are sent with it.
        prepareAndStartDownload(_manifestJsonUrl, _article.getTempRoot(), _article.getRoot(), "manifest.json", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for article:%s", _article.getId());
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest json download for article: " + _article.getId();
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);
        // Besides the local warning, the failure is sent through the logging service as an
        // ArticleDownloadError tagged with the article id.
        _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage)
                .send();
    }
}
