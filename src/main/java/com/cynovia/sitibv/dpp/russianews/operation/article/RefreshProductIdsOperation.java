/*
 * Fetches the product IDs of one article from the delivery service and writes them into the
 * article. The request asks for the product-ids media type at the article's product-ids href. A
 * failed status or an unexpected content type is logged, reported as an ArticleUpdateError client
 * event, and raised as an IOException holding the response body. Otherwise the JSON "productIds"
 * array is parsed into a descriptor that carries only that list, and the article is updated with
 * it. The response body is closed on every path.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RefreshProductIdsOperation extends Operation<OperationProgress> {

    /**
     * Filled by members injection; all three must be set before doWork runs.
     */
    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject LoggingService _loggingService;

    private final Article _article;

    public RefreshProductIdsOperation(Article article) {
        super(true);

        _article = article;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: " + (_article.getName() != null ? _article.getName() : _article.getId()));
        Request request = _httpUtils.createRequestBuilder()
                .url(_settingsService.createDeliveryUrl(_article.getProductIdsHref()))
                .addHeader("Accept", VersionedEntityMimeTypes.PRODUCT_IDS)
                .build();

        // Runs the call synchronously, so the operation's thread blocks until the response arrives
        // or the call throws.
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
       ResponseBody body = response.body();
        try {
            // A 2xx response with a different content type is treated the same as an error status.
            if (!response.isSuccessful() ||
                    !_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.PRODUCT_IDS)) {
                String responseCode = Integer.toString(response.code());
                DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + response.code());

                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = responseCode;
                clientEventPayload.message = "Invalid product ids response";
                _loggingService.createLogBuilder().setEntityId(_article.getId())
                        .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload).send();
                // Thrown inside the try, so the finally block still closes the body after the
                // error text has been read.
                throw new IOException(body.string());
            }

            ArticleDescriptor articleDescriptor = new ArticleDescriptor();
            // The descriptor has only productIds filled, so this update carries just the refreshed
            // product list.
            articleDescriptor.productIds = parseProductIds(body.byteStream());
            _article.updateWith(_key, this, articleDescriptor, false);

        } finally {
            // Close errors are swallowed so they cannot hide an exception already thrown from the
            // try block.
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {}
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", (_article.getName() != null ? _article.getName() : _article.getId()));
    }

    /**
     * path() yields a missing node when "productIds" is absent, and iterating it gives an empty
     * list rather than an error. textValue() returns null for non-string elements, so
     * {"productIds":["a",1]} becomes ["a", null].
     */
    private List<String> parseProductIds(InputStream in) throws IOException {
        List<String> productIds = new ArrayList<>();

        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootProductIdsNode = mapper.readTree(in).path("productIds");
        for (JsonNode productIdNode : rootProductIdsNode) {
            productIds.add(productIdNode.textValue());
        }

        return productIds;
    }
}
