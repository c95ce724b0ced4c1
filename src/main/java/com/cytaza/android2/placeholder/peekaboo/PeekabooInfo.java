/*
 * Mutable record of what one PeekabooView shows about an entity: its view controller, collection
 * size, download flag and timing, its current operation, window location and lifecycle state.
 */
package com.cytaza.android2.placeholder.peekaboo;

import com.cytaza.android2.collectionview.controller.AbstractEntityViewController;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

public class PeekabooInfo {
    public AbstractEntityViewController viewController = null;
    public int currentCollectionSize = 0;
    public boolean downloaded = false;
    public Long downloadStartTime = (long)0;
    /**
     * PeekabooView prints a duration of 0 as N/A.
     */
    public Long downloadDuration = (long)0;
    public Operation<OperationProgress> operation = null;
    public WindowLocation location = null;
    public IContentLifecycle.LifecycleState state = null;
}
