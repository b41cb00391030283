/*
 * Parses an article's manifest.json and links each shared resource it lists to the article. doWork
 * reads the file from the article root only when the article has no cached descriptor. For every
 * resource not yet mapped in that descriptor, it fetches the resource's descriptor from the
 * delivery service, gets or creates the SharedResource, and reuses or creates the
 * ArticleSharedResource association under a shared lock. Finally it refreshes the purge manager's
 * shared-resource blockers for the article.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.model.vo.SharedResourceDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonParseOperation extends Operation<OperationProgress> {

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject PurgeManager _purgeManager;

    private final Article _article;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public ManifestJsonParseOperation(Article article, FileUtils fileUtils, StreamFactory streamFactory,
                                      ManifestJsonReader manifestJsonReader) {
        super(false);

        _article = article;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable {
        String basePath = _article.getRoot().getAbsolutePath();

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE,
                 "Beginning manifest json parse for article %s at path %s",
                 _article.getId(), basePath);

        // A cached descriptor is reused, so the file is only read the first time. The path is the
        // article root plus manifest.json, which is the root and name the manifest.json download
        // operation passes as its target.
        if (_article.getManifestJson() == null) {
            String path = basePath + File.separatorChar + "manifest.json";
            File manifestJsonFile = _fileUtils.createFile(path);
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            ManifestJsonDescriptor descriptor = _manifestJsonReader.readManifestJson(isManifestJson);
            _article.setManifestJson(descriptor);
        }

        ManifestJsonDescriptor jsonDescriptor = _article.getManifestJson();
        List<ArticleSharedResource> articleSharedResources = _article.getArticleSharedResources();

        // Download linked shared resources and create models
        for (Resource resource : jsonDescriptor.sharedResources) {
            // Resources already in the map are skipped, so rerunning doWork on the same descriptor
            // only fetches resources that earlier runs did not finish.
            if (!jsonDescriptor.articleSharedResources.containsKey(resource)) {  // Never parsed
                // Fetch the shared resource descriptor from the delivery service
                Request request = _httpUtils.createRequestBuilder()
                        .url(_settingsService.createDeliveryUrl(resource.href)).build();
                // The call runs synchronously on the operation's thread, one request per unmapped
                // resource.
                Response response = _httpUtils.getHttpClient().newCall(request).execute();
                ResponseBody body = response.body();
                try {

                    // A non-2xx response throws with the URL and status code and ends the loop.
                    // The finally block still closes the body, and the remaining resources stay
                    // unmapped.
                    if (!response.isSuccessful()) {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                                "Invalid response", null, request.url(), response.code());
                    }

                    SharedResourceDescriptor sharedResourceDescriptor =
                            parseGetSharedResourceResponse(response.body().byteStream());
                    // The publication id is set before the lookup, so getOrCreateSharedResource
                    // receives a complete descriptor.
                    sharedResourceDescriptor.publicationId = _article.getPublication().getEntityId();
                    SharedResource sharedResource =  _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);
                    sharedResource.persist();
                    // Create an ArticleSharedResource association
                    synchronized (ArticleSharedResource.DATABASE_LOCK) {
                        for (ArticleSharedResource articleSharedResource : articleSharedResources) {
                            // Matching is by reference, so an association counts only if it holds
                            // the same SharedResource instance returned above; if several match,
                            // the last one wins in the map.
                            if (articleSharedResource.getSharedResource() == sharedResource) {
                                jsonDescriptor.articleSharedResources.put(resource, articleSharedResource);
                            }
                        }
                        if (!jsonDescriptor.articleSharedResources.containsKey(resource)) {  // No associations, create a new one
                            ArticleSharedResource articleSharedResource = _entityFactory.createArticleSharedResource(_article, resource, sharedResource);
                            articleSharedResource.persist();
                            jsonDescriptor.articleSharedResources.put(resource, articleSharedResource);
                        }
                    }
                } finally {
                    // The body is closed on both the success and the exception paths; a failure to
                    // close is ignored.
                    if (body != null) {
                        try {
                            // Close the OkHttp ResponseBody to release resources.
                            body.close();
                        } catch (IOException e) {
                            // Unable to close the ResponseBody or input stream, nothing to do.
                        }
                    }
                }
            }
        }

        // Runs once, after every listed resource has an association.
        _purgeManager.updateSharedResourcePurgeBlockers(_article, false);

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE,
                "Completed manifest json parse for article %s at path %s",
                _article.getId(), basePath);
    }

    private SharedResourceDescriptor parseGetSharedResourceResponse(InputStream in) throws IOException {
        // Only the href field is read. path returns a missing node rather than null, so a body
        // such as {} yields a null selfHref instead of an exception, while {"href":"a/b"} yields
        // "a/b".
        JsonNode root = new ObjectMapper().readTree(in);

        JsonNode hrefNode = root.path("href");

        SharedResourceDescriptor sharedResourceDescriptor = new SharedResourceDescriptor();
        sharedResourceDescriptor.selfHref = hrefNode.textValue();

        return sharedResourceDescriptor;
    }

    @Override
    public String getThreadDescription() {
        // The article id labels the thread running this operation.
        return _article.getId();
    }

}
