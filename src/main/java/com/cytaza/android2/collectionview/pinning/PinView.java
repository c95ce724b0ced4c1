package com.cytaza.android2.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytaza.android2.R;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.collectionview.view.OperationProgressWheel;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.pinning.PinCollectionOperationList;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * Shows the progress of the pin operation PinManager started last, or of the focused collection's pin
 * that was running when this view was given it; when none runs, it shows the pin
 * state of the HUD's pinnable collection in focus as a word and follows that state's changes. It
 * hides itself when it has neither. A tap opens the pin dialog for the collection pinning, else pins
 * the focused collection when it has no pin state, else opens the dialog for it. It follows
 * PinManager only while attached to a window.
 */
public class PinView extends FrameLayout
{
    private PinManager _pinManager = null;
    private ThreadUtils _threadUtils = null;
    private CollectionEvents _collectionEvents = null;

    private OperationProgressWheel _progressWheel = null;
    private TextView _stateText = null;
    /** The collection shown and its operation; read and written on the UI thread. */
    private FilteredCollection _collection = null;
    private PinCollectionOperationList _operation = null;
    /** The pinnable collection in focus and its element, from the HUD; on the UI thread. */
    private CollectionElement _focusElement = null;
    private FilteredCollection _focusCollection = null;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _progressWheel = (OperationProgressWheel) findViewById(R.id.pin_progress);
        _stateText = (TextView) findViewById(R.id.pin_state);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FilteredCollection collection = _collection != null ? _collection : _focusCollection;
                if (collection == _focusCollection && collection != null && collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                    _pinManager.pinCollection(_focusElement, collection);
                } else if (collection != null && getContext() instanceof Activity) {
                    final List<CollectionElement> elements = new DatabaseUtils().getCollectionElementsWithContentElement(collection);
                    if (elements != null && !elements.isEmpty()) {
                        PinCollectionDialogFragment.showDialog((Activity) getContext(), elements.get(0), collection);
                    }
                }
            }
        });
    }

    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;
    }

    public void setFocusCollection(CollectionElement element, FilteredCollection collection) {
        if (_focusCollection != null) {
            _focusCollection.getChangedSignal().remove(_focusChangedHandler);
        }
        _focusElement = element;
        _focusCollection = collection;
        if (_focusCollection != null) {
            _focusCollection.getChangedSignal().add(_focusChangedHandler);
            // A pin started before this view followed PinManager is taken up as the added signal would.
            final PinCollectionOperationList running = _operation == null && _pinManager != null
                    ? _pinManager.getPinOperation(_focusCollection) : null;
            if (running != null) {
                running.getRemovedSignal().addOnce(_operationRemovedHandler);
                if (!running.isDone()) {
                    show(_focusCollection, running);
                    return;
                }
                running.getRemovedSignal().remove(_operationRemovedHandler);
            }
        }
        show(_collection, _operation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_pinManager != null) {
            _pinManager.getOperationAddedSignal().add(_operationAddedHandler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_pinManager != null) {
            _pinManager.getOperationAddedSignal().remove(_operationAddedHandler);
        }
        show(null, null);
        super.onDetachedFromWindow();
    }

    /**
     * Dispatched under PinManager's lock before the operation starts. A collection not yet flagged
     * PIN_IN_PROGRESS is a new download (not a resume or a retry), so it is tracked as started.
     */
    private final Signal.Handler<FilteredCollection> _operationAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(final FilteredCollection collection) {
            if (!collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
                _collectionEvents.trackDownloadStart(collection);
            }
            final PinCollectionOperationList operation = _pinManager.getPinOperation(collection);
            if (operation != null) {
                operation.getRemovedSignal().addOnce(_operationRemovedHandler);
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(collection, operation);
                    }
                });
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _operationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (operation == _operation) {
                        show(null, null);
                    }
                }
            });
        }
    };

    /** Shows the focused collection's new pin state, unless an operation's progress is shown. */
    private final Signal.Handler<List<PropertyChange<Collection>>> _focusChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            for (PropertyChange<Collection> change : changes) {
                if ("pinState".equals(change.getPropertyName())) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(_collection, _operation);
                        }
                    });
                }
            }
        }
    };

    /**
     * The wheel shows while an operation runs; otherwise the word for the focused collection's pin
     * state: Download with none, Saved when pinned, Retry for an error or an unfinished pin.
     */
    private void show(FilteredCollection collection, PinCollectionOperationList operation) {
        // A new pin starts from an empty ring; the wheel keeps its display while progress is unknown.
        if (operation != null && operation != _operation) {
            _progressWheel.setImmediateProgress(0);
        }
        _collection = collection;
        _operation = operation;
        _progressWheel.setOperation(operation);
        _progressWheel.setVisibility(operation == null ? View.GONE : View.VISIBLE);
        _stateText.setVisibility(operation == null ? View.VISIBLE : View.GONE);
        if (_focusCollection != null) {
            final boolean pinned = _focusCollection.isPinStateSet(FilteredCollection.PinState.PINNED);
            final boolean none = _focusCollection.isPinStateSet(FilteredCollection.PinState.NONE);
            _stateText.setText(pinned ? R.string.pin_state_pinned : none ? R.string.pin_state_none : R.string.pin_state_error);
            _stateText.setBackgroundResource(pinned ? R.color.pin_state_pinned : none ? R.color.pin_state_none : R.color.pin_state_error);
        }
        setVisibility(operation == null && _focusCollection == null ? View.GONE : View.VISIBLE);
    }
}
