/*
 * Makes a collection descriptor ready to use by filling in its elements and layout, and optionally
 * its content visibility. If the descriptor already carries both elements and layout, the layout
 * only gets a self link and is persisted. Otherwise two background tasks run: one fetches and
 * parses the elements over HTTP, and the other resolves, persists and, if needed, refreshes the
 * layout. A third task can query the entitlement service. The caller blocks on a CountDownLatch
 * sized to the number of tasks started. Results and failures come back through AtomicReferences,
 * and for a top-level collection the first viewable child entity is then refreshed if it is still
 * a shell.
 */
package com.cynovia.sitibv.dpp.russianews.operation.helpers;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.ContentVisibilityResponse;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ContentDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionDependencyHelper {

    /**
     * The fields are injected only after this constructor returns, so none of them can be used
     * here.
     */
    @Inject
    public CollectionDependencyHelper() {
    }

    /**
     * Blocks the calling thread until every task it started has finished, then throws the failure
     * a task recorded or one from the top-level check. When elements and layout are both embedded,
     * links must contain a "layout" entry, or reading its href throws a NullPointerException.
     */
    public void updateDependencies(final CollectionDescriptor desc, boolean isTopLevelCollection, boolean shouldCheckForContentVisibility) throws Throwable {
        boolean shouldCheckForElementsAndLayout = true;
        // With elements and layout both embedded, nothing is fetched; the layout only needs a self
        // link so it can be found by its own href.
        if (desc.elements != null && desc.layout != null) {
            if (desc.links == null) {
                throw new Exception("No links in Collection descriptor.");
            }
            shouldCheckForElementsAndLayout = false;
            desc.isShell = false;
            // Replaces any links the embedded layout already had.
            desc.layout.links = new HashMap<>();
            //copy the layout href into a new self link for the layout
            LinkDescriptor selfLink = new LinkDescriptor();
            selfLink.name = "self";
            selfLink.href = desc.links.get("layout").href;
            //now add this into the desc.layout link map
            desc.layout.links.put("self", selfLink);
            desc.layout.selfHref = selfLink.href;
            // Card templates are copied only when present; in that case the layout is marked as
            // not a shell.
            if (desc.cardTemplates != null) {
                desc.layout.cardTemplates = desc.cardTemplates;
                desc.layout.isShell = false;
            }

            //create and persist the layout entity
            Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
            layout.persist();
        }

        // Counts one per task started; for example, fetching elements and layout and also checking
        // visibility gives 2 + 1 = 3, while embedded data without a visibility check gives 0, so
        // await returns at once.
        final CountDownLatch latch = new CountDownLatch((shouldCheckForElementsAndLayout ? 2 : 0) + (shouldCheckForContentVisibility ? 1 : 0));
        // These references are written by worker threads and read only after await; the latch's
        // countDown-before-await ordering makes those writes visible to the calling thread.
        final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<>();
        final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<>();
        // Each task overwrites this value, so if several tasks fail only the last one recorded is
        // thrown.
        final AtomicReference<Exception> exception = new AtomicReference<>();

        if (shouldCheckForElementsAndLayout) {

            // Repeats the links check for the case where elements or layout was missing from the
            // descriptor.
            if (desc.links == null) {
                throw new Exception("No links in Collection descriptor.");
            }

            // Either link may be absent; the matching task then only counts down, leaving that
            // part of the descriptor unchanged.
            final LinkDescriptor elementsLink = desc.links.get("elements");
            final LinkDescriptor layoutLink = desc.links.get("layout");

            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
                    try {
                        if (elementsLink != null) {
                            String linkUrl = _settingsService.createDeliveryUrl(elementsLink.href);
                            Request request = _httpUtils.createRequestBuilder()
                                    .url(linkUrl)
                                    .addHeader("Accept", VersionedEntityMimeTypes.VIEW_ELEMENTS)
                                    .build();
                            // The call runs synchronously on the executor thread, so this task
                            // holds that thread until the response headers arrive.
                            Response response = _httpUtils.getHttpClient().newCall(request).execute();
                            ResponseBody body = response.body();
                            try {
                                DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
                                // Needs both a success status and the expected content type; for
                                // example, a 200 response with the wrong type is recorded as
                                // "Invalid Server Response: 200".
                                if (response.isSuccessful() && _httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.VIEW_ELEMENTS)) {
                                    elementsDesc.set(_entityParser.parseElements(body.byteStream()));
                                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
                                } else {
                                    exception.set(new Exception("Elements update failed", new Exception("Invalid Server Response: " + response.code())));
                                }
                            } finally {
                                // The body is closed in the finally block even if parsing throws;
                                // a failure while closing is ignored because the outcome is
                                // already decided.
                                if (body != null) {
                                    try {
                                        body.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Only IOException and parser exceptions are wrapped and recorded; any
                        // other exception escapes the task, but the outer finally still counts
                        // down, so the caller is not left waiting.
                        exception.set(new Exception("Elements update failed", e));
                    } catch (EntityDeliveryServiceParserException e) {
                        exception.set(new Exception("Elements update failed", e));
                    } finally {
                        latch.countDown();
                    }
                }
            });

            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (layoutLink != null) {
                            // This local desc hides the outer collection descriptor inside this
                            // block and holds the layout's descriptor.
                            LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
                            Layout layout = _entityFactory.getOrCreateLayout(desc);
                            try {
                                // A persist failure is recorded, but the refresh below still runs.
                                layout.persist();
                            } catch (SQLException e) {
                                exception.set(e);
                            }
                            // Only a shell layout is refreshed; waitForCompletion blocks this
                            // worker until the refresh ends.
                            if (layout.isShell()) {
                                try {
                                    EntityRefreshOperation op = layout.refresh();
                                    op.waitForCompletion();
                                    // Any end state other than COMPLETED counts as a failure.
                                    if (!op.getState().equals(OperationState.COMPLETED)) {
                                        exception.set(new Exception("Failed to update Layout"));
                                    }
                                } catch (InterruptedException e) {
                                    exception.set(new Exception("Layout update was interrupted", e));
                                } catch (OperationException e) {
                                    exception.set(new Exception("Layout update didn't start correctly", e));
                                }
                            }
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        if (shouldCheckForContentVisibility) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
                    try {
                        // A null result, given when there is no restricted map, leaves the
                        // descriptor's visibility field unchanged.
                        contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
                    } catch (IOException e) {
                        exception.set(new Exception("Check content visibility failed", e));

                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        // If interrupted, await throws an InterruptedException that propagates to the caller.
        latch.await();
        // Fetched elements are written only when no task failed; elementsDesc stays null on the
        // embedded path or when the elements link is missing.
        if (exception.get() != null) {
            throw exception.get();
        } else if (elementsDesc.get() != null) {
            desc.elements = elementsDesc.get();
        }

        if (contentVisibilityResponse.get() != null) {
            desc.contentVisibilityResponse = contentVisibilityResponse.get();
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);

        }

        // Runs after desc.elements has been filled, since the top-level check reads it.
        if (isTopLevelCollection) {
            updateTLCDependencies(desc);
        }
    }

    /**
     * Returns null without any call to the entitlement service when restrictedCollectionMap is
     * null.
     */
    public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws IOException {
        return desc.restrictedCollectionMap != null ?
                _entitlementService.getContentVisibility(desc.restrictedCollectionMap) : null;
    }

    private void updateTLCDependencies(CollectionDescriptor desc) throws Throwable {
        // A null result, from missing elements or no collection or article child, makes the
        // top-level update fail.
        ContentDescriptor cd = getFirstViewableContentDescriptor(desc.elements);
        if (cd == null) {
            throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
        }

        Entity firstViewableEntity = _entityFactory.getOrCreateEntity(cd);
        // A non-shell entity is taken as ready, and a null entity is skipped without error.
        if (firstViewableEntity != null && firstViewableEntity.isShell()) {
            try {
                EntityRefreshOperation op = firstViewableEntity.refresh();
                op.waitForCompletion();
                if (!op.getState().equals(OperationState.COMPLETED)) {
                    throw new Exception("Failed to update first top level entity");
                }
            } catch (InterruptedException e) {
                throw new Exception("Entity update was interrupted", e);
            } catch (OperationException e) {
                throw new Exception("Entity update didn't start correctly", e);
            }
        }
    }

    /**
     * Returns the first child that is a collection or an article, skipping other descriptor types;
     * when the descriptor is non-null its elements list must be non-null too.
     */
    private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elementsDescriptor) {
        if (elementsDescriptor != null) {
            Iterator<ContentDescriptor> iterator = elementsDescriptor.elements.iterator();
            while (iterator.hasNext()) {
                ContentDescriptor cd = iterator.next();
                if (cd instanceof CollectionDescriptor
                        || cd instanceof ArticleDescriptor) {
                    return cd;
                }
            }
        }
        return null;
    }

    /**
     * These fields are package-private so the adapter in the same package can assign them after
     * construction.
     */
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    EntitlementService _entitlementService;

}
