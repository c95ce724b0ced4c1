/*
 * Refreshes a Layout through the inherited flow. Before the layout descriptor is applied, it makes
 * sure every card template the layout links to is stored locally. Each template descriptor becomes
 * a persisted CardTemplate, and shell templates are refreshed in parallel on the background
 * executor. A CountDownLatch makes the calling thread wait until every template has been handled.
 * Worker threads report failures through the shared _exception field, which is rethrown once the
 * latch opens.
 */
package com.cytaza.android2.operation.refresh;

import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.exceptions.OperationException;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class LayoutRefreshOperation extends EntityRefreshOperation {
    private final Layout _layout;
    /**
     * Written by worker runnables and read by the refresh thread after latch.await(). If several
     * workers fail, the last write wins.
     */
    private Exception _exception;
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;

    public LayoutRefreshOperation(Layout layout) {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor desc) throws Throwable {
        LayoutDescriptor layoutDescriptor = (LayoutDescriptor)desc;
        // A layout without a "cardTemplates" link has nothing to prepare, so the refresh continues
        // directly.
        LinkDescriptor cardTemplatesLink = layoutDescriptor.links.get("cardTemplates");
        if (cardTemplatesLink == null) {
            return;
        }

        //noinspection unchecked
        List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)cardTemplatesLink.otherData.get("cardTemplates");
        // Each descriptor counts the latch down exactly once, either directly or in a worker's
        // finally block. For example, three descriptors with one shell give one worker countdown
        // and two direct ones, and the latch reaches zero. An empty list gives a zero count, and
        // await returns at once.
        CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
        for (CardTemplateDescriptor ctd: cardTemplateDescriptors) {
            CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(ctd);
            cardTemplate.persist();
            // Only shell templates need a network refresh. Templates that are already complete
            // count down immediately.
            if (cardTemplate.isShell()) {
                _executor.execute(refreshCardTemplate(cardTemplate, latch));
            } else {
                latch.countDown();
            }
        }
        // Blocks until all shell refreshes have finished, whether they succeeded or not.
        latch.await();
        // Any one failed template fails the whole layout refresh, before the layout descriptor is
        // applied.
        if (_exception != null) {
            throw _exception;
        }
    }

    /**
     * Builds the worker for one shell template. It starts the template's own refresh operation and
     * waits on it, so the executor thread is held until that refresh ends.
     */
    private Runnable refreshCardTemplate(final CardTemplate cardTemplate, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation refreshOperation = cardTemplate.refresh();
                    refreshOperation.waitForCompletion();
                    // Any final state other than COMPLETED counts as failure, even when no
                    // exception was thrown.
                    if (!refreshOperation.getState().equals(OperationState.COMPLETED)) {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                } finally {
                    // The countdown in finally guarantees the latch is released on every exit
                    // path. Without it, an uncaught exception would leave await() blocked forever.
                    latch.countDown();
                }
            }
        };
    }

    @Override
    public String getThreadDescription() {
        return _layout.toString();
    }
}
