/*
 * Loads what a collection needs before use: its element list, its layout, restricted-content
 * visibility and, for a top-level collection, its first viewable child. updateDependencies hands
 * up to three tasks to the background executor. The tasks share a countdown latch and atomic
 * holders for results and errors, while the calling thread blocks on the latch. It then either
 * throws a recorded error or copies the results into the descriptor and runs the top-level check
 * on the same thread.
 */
package com.cytaza.android2.operation.helpers;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.ContentVisibilityResponse;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ContentDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.operation.exceptions.OperationException;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionDependencyHelper {

    /**
     * Filled by the generated inject adapter after construction, not by the constructor.
     */
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;
    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject EntitlementService _entitlementService;

    @Inject
    public CollectionDependencyHelper() {
    }
    /**
     * Updates all the dependencies for a CollectionDescriptor (elements, layout and content visibility).
     *
     * The work runs on background threads, but this method blocks until all of it has finished and then
     * rethrows the first recorded error.
     *
     * @throws Throwable
     */
    public void updateDependencies(final CollectionDescriptor desc, boolean isTopLevelCollection,
                                      boolean doContentVisibilityCheck)
            throws Throwable {


        // One flag covers both the elements download and the layout download.
        boolean doElementsCheck = true;

        // When the descriptor already embeds both elements and layout, nothing is fetched; instead
        // the embedded layout gets a self link and is persisted right away.
        if (desc.elements != null && desc.layout != null) {
            doElementsCheck = false;

            // No point in elements check

            // This section is where Collections set their own layout
            desc.isShell = false;
            // Replaces any links the embedded layout already had, so self becomes its only link.
            desc.layout.links = new HashMap<String, LinkDescriptor>();
            LinkDescriptor selfLink = new LinkDescriptor();
            selfLink.name = "self";
            // Precondition: desc.links holds a layout entry here, as its href is read without a
            // check.
            selfLink.href = desc.links.get("layout").href;
            desc.layout.links.put("self", selfLink);
            desc.layout.selfHref = selfLink.href;

            // Give Layout the card template information from the collection
            if (desc.cardTemplates != null) {
                desc.layout.cardTemplates = desc.cardTemplates;
                // The layout loses its shell flag only when card templates are copied in;
                // otherwise its own flag stands.
                desc.layout.isShell = false;    // Card templates mean its not a shell...
            }

            // Persist the layout locally here
            Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
            layout.persist();
        }

        // Two counts for the elements and layout tasks and one for visibility; for example a fetch
        // with a visibility check waits for 3, while an embedded layout without the check gives 0
        // and await returns at once.
        final CountDownLatch latch = new CountDownLatch(
                (doElementsCheck ? 2 : 0) +
                        (doContentVisibilityCheck ? 1 : 0));

        final AtomicReference<ElementsDescriptor> elements = new AtomicReference<ElementsDescriptor>();
        final AtomicReference<ContentVisibilityResponse> contentVisibility = new AtomicReference<ContentVisibilityResponse>();
        // Shared by all tasks; each set replaces the previous value, so the error thrown later is
        // the last one stored.
        final AtomicReference<Exception> unknownError = new AtomicReference<Exception>();

        if (doElementsCheck) {

            // Thrown before any task is submitted, so no latch count is left pending.
            if (desc.links == null)
                throw new Exception("No links in Collection descriptor.");

            final LinkDescriptor elementsLink = desc.links.get("elements");
            final LinkDescriptor layoutLink = desc.links.get("layout");

            _executor.execute(new Runnable() {

                @Override
                public void run() {

                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);

                    try {
                        // With no elements link the holder stays null and desc.elements is left as
                        // it was.
                        if (elementsLink != null) {
                            String url = _settingsService.createDeliveryUrl(elementsLink.href);
                            Request request = _httpUtils.createRequestBuilder()
                                    .url(url)
                                    .addHeader("Accept", VersionedEntityMimeTypes.VIEW_ELEMENTS)
                                    .build();
                            // The call is synchronous, blocking this worker thread until the
                            // response arrives.
                            Response response = _httpUtils.getHttpClient().newCall(request).execute();
                            try {

                            DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);

                            // A non-success status and a wrong content type are both failures,
                            // with the status in the cause, e.g. "Invalid Server Response: 404".
                            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.VIEW_ELEMENTS)) {
                                unknownError.set(new Exception("Elements update failed", new Exception("Invalid Server Response: " + response.code())));
                            } else {
                                elements.set(_entityParser
                                        .parseElements(response.body().byteStream()));
                                DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
                            }
                            } finally {
                                // The body is closed on every outcome, including parse failures,
                                // to release the connection.
                                response.body().close();
                            }
                        }
                    } catch (IOException e) {
                        unknownError.set(new Exception("Elements update failed", e));
                    } catch (EntityDeliveryServiceParserException e) {
                        unknownError.set(new Exception("Elements update failed", e));
                    } finally {
                        // Counting down in finally means the latch still reaches zero when a
                        // runtime exception escapes the catches above.
                        latch.countDown();
                    }
                }
            });

            _executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (layoutLink != null) {
                            LayoutDescriptor layout = _entityParser.linkToLayoutDescriptor(layoutLink);

                            Layout layoutEntity = _entityFactory.getOrCreateLayout(layout);
                            try {
                                layoutEntity.persist();
                            } catch (SQLException e) {
                                // A persist failure is recorded, but the shell check and refresh
                                // below still run.
                                unknownError.set(e);
                            }

                            // If the layout is only a shell, go get the full one
                            if (layoutEntity.isShell()) {
                                try {
                                    EntityRefreshOperation op = layoutEntity.refresh();
                                    op.waitForCompletion();

                                    if (!op.getState().equals(OperationState.COMPLETED)) {
                                        unknownError.set(new Exception("Failed to update Layout"));
                                    }
                                } catch (InterruptedException e) {
                                    unknownError.set(new Exception("Layout update was interrupted", e));
                                } catch (OperationException e) {
                                    unknownError.set(new Exception("Layout update didn't start correctly", e));
                                }
                            }
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        if (doContentVisibilityCheck) {

            _executor.execute(new Runnable() {

                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Check for content visibility: %s", desc.name);
                    try {
                        // Returns null for an unrestricted collection, leaving the holder empty.
                        ContentVisibilityResponse response = checkRestrictedContentVisibility(desc);
                        contentVisibility.set(response);
                    } catch (IOException e) {
                        unknownError.set(new Exception("Check content visibility failed", e));
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        // Blocks the caller until every submitted task has counted down.
        latch.await();

        // On any error none of the results are copied, even ones that succeeded, though layouts
        // may already be persisted.
        if (unknownError.get() != null) {
            throw unknownError.get();
        } else {

            // Null results never overwrite the descriptor, so embedded elements survive when
            // nothing was fetched.
            if (elements.get() != null) {
                desc.elements = elements.get();
            }

            if (contentVisibility.get() != null) {
                desc.contentVisibilityResponse = contentVisibility.get();
            }

            // Runs after the results are applied, so it sees freshly fetched elements.
            if (isTopLevelCollection)
                updateTLCDependencies(desc);
        }
    }

    /**
     * Returns null unless the descriptor has a restricted-collection map; otherwise asks the
     * entitlement service, which may throw IOException.
     */
    public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor descriptor)
            throws IOException {

        ContentVisibilityResponse contentVisibility = null;

        if (descriptor.restrictedCollectionMap != null) {
            // Met a restricted collection: a sign-in or sign-out then marks it for a forced update.
            MainApplication.setHasRestrictedCollection(true);
            contentVisibility = _entitlementService.getContentVisibility(descriptor.restrictedCollectionMap);
        }

        return contentVisibility;
    }


    /**
     * Fails when the collection has no collection or article among its elements, and otherwise
     * makes sure the first one is fully loaded, blocking the caller thread while it refreshes.
     */
    private void updateTLCDependencies(CollectionDescriptor desc) throws Throwable {

        ContentDescriptor cd = getFirstViewableContentDescriptor(desc.elements);

        if (cd == null) {
            throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
        }

        // A null entity from the factory is skipped without error.
        Entity firstViewableEntity = _entityFactory.getOrCreateEntity(cd);

        if (firstViewableEntity != null) {

            // Only shell entities need a refresh; full ones are already usable.
            if (firstViewableEntity.isShell()) {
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
    }

    /**
     * Scans the elements in order and returns the first collection or article; other descriptor
     * types are skipped, and null elements give null.
     */
    private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elements) {

        ContentDescriptor contentDescriptor = null;

        if (elements != null) {

            // The inner list is iterated without a null check, so a non-null descriptor must carry
            // a list.
            for (ContentDescriptor descriptor : elements.elements) {

                if (descriptor instanceof CollectionDescriptor ||
                        descriptor instanceof ArticleDescriptor) {

                    contentDescriptor = descriptor;
                    break;
                }
            }
        }
        return contentDescriptor;
    }
}
