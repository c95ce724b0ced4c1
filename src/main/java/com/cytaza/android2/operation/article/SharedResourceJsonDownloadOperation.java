/*
 * Downloads a shared resource's manifest.json into its root directory and marks the JSON part of
 * that resource as downloaded. doWork runs first. It builds the request headers, adding
 * entitlement headers when the article is protected and an entitlement is found, and resolves the
 * delivery URL from the manifest href. It then hands over to the superclass run. startDownloads
 * reads the headers and URL that doWork left in fields. Progress reporting, per-source filtering
 * and download preparation are left empty, and the operation cannot be cancelled or paused.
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
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("FieldCanBeLocal")
public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {
    private final Collection _collection;
    private final Article _article;
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;
    /**
     * Set by doWork before it calls the superclass run; null until then.
     */
    private List<NameValuePair> _headers = null;

    @Inject EntitlementService _entitlementService;
    private String _sharedResourceJsonUrl = null;

    public SharedResourceJsonDownloadOperation(
            Collection collection, Article article, SharedResource sharedResource,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService) throws IOException {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, executor, settingsService);
        _isCancelable = false;
        _isPausable = false;

        _collection = collection;
        _article = article;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Returns no progress object for this single-file download.
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
    }

    @Override
    protected boolean shouldDownload(String source) {
        // No source is filtered out.
        return true;
    }

    @Override
    protected void prepareDownloads() throws Exception {
    }

    @Override
    protected void onOperationSuccess() {
        // The flag is set in memory first. If persist throws SQLException, the error is only
        // logged and the success message is still written.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    public void doWork() throws Throwable {
        // Headers are rebuilt on every run, so a retry does not carry headers over from an earlier
        // attempt.
        _headers = new ArrayList<>();

        // Only protected articles send entitlement headers; any other access state sends an empty
        // header list.
        if (_article.getAccessState() == AccessState.PROTECTED) {
            // The lookup uses the collection's product ids followed by the article's, joined into
            // one list; for example, collection [a] and article [b, c] give [a, b, c].
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.<String>newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
            // Without an existing entitlement whose isEntitlement is true, the request goes out
            // with no headers.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new BasicNameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new BasicNameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The access ticket is turned into UTF-8 bytes and then Base64 encoded with
                // NO_WRAP, so the header value contains no line breaks.
                _headers.add(new BasicNameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());

        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);
        // Passes the temp root, the final root and the file name manifest.json; the parse
        // operation later reads root/manifest.json.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, _headers, true);
    }
}
