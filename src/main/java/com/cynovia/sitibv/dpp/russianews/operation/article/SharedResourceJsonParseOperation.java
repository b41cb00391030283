/*
 * Parses the manifest.json saved under a shared resource's root with ManifestJsonReader and stores
 * the resulting descriptor on the SharedResource. It is the middle step of
 * SharedResourceDownloadOperationList and needs the JSON download to have written the file first.
 * Once the descriptor is set, getManifestJson is non-null, which both this operation and the list
 * use to skip parsing. The operation cannot be cancelled or paused.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;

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
        // Checked again here so an operation submitted for an already parsed resource does
        // nothing.
        if (_sharedResource.getManifestJson() == null) {
            String basePath = _sharedResource.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);

            // For example, a root of /files/res1 gives /files/res1/manifest.json.
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
            // This makes getManifestJson non-null, which the list's parse step reads to decide it
            // is done.
            _sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
        }
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
