/*
 * Parses a shared resource's downloaded manifest.json into a ManifestJsonDescriptor and stores it
 * on the resource. The work happens only while the resource has no manifest, so running it again
 * after a successful parse does nothing. The file is read from the resource root, the directory
 * the JSON download writes to. The operation cannot be cancelled or paused.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.articlemodel.parser.ManifestJsonReader;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress> {
    private final SharedResource _sharedResource;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceJsonParseOperation(SharedResource sharedResource, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) {
        super(true);

        _isCancelable = false;
        _isPausable = false;

        _sharedResource = sharedResource;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable {
        // The operation list checks the same condition before submitting; repeating it here keeps
        // a second run from parsing again.
        if (_sharedResource.getManifestJson() == null) {
            String basePath = _sharedResource.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);

            // The path is the root, a separator, then manifest.json; for example, /data/res/abc
            // gives /data/res/abc/manifest.json.
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
            // The operation passes its own _key and itself when it stores the parsed manifest.
            _sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
        }
    }

    @Override
    public String getThreadDescription() {
        // Threads running this operation are labelled with the shared resource id.
        return _sharedResource.getId();
    }
}
