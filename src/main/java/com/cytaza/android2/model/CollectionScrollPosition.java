package com.cytaza.android2.model;

import android.annotation.SuppressLint;

import com.google.common.base.Strings;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * This is a version of scroll position that maintains the left and right chunk index edges, the focus index, and the
 * viewable elements, so that collections can see where their elements are, in order to sync when a change
 * comes down.
 */
public class CollectionScrollPosition extends ScrollPosition {
    /**
     * Also written as the first value of the custom stream. readObject reads it back and ignores
     * it.
     */
    private static final long serialVersionUID = 304l;
    private int _leftIndex;
    private int _rightIndex;
    private int _focusIndex = 0;
    private String _focusEntityName = null;
    private ISignalingPagedChunk _chunk;
    private List<CollectionElement> _viewableElements;

    /**
     * Creates a collection scroll position. "focus index" is the *entire list* index that we think the entire collection
     * should preserve and scroll to, in the case of a refresh.
     *
     * @param leftIndex
     * @param rightIndex
     * @param focusIndex        is the absolute index of the entity that has centered focus.
     * @param focusEntityName   is the entity name of the item that has centered focus.
     * @param chunk
     * @param viewableElements
     */
    public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName,
                                    ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        // This constructor requires both values, because getViewablePosition iterates the
        // elements.
        if (chunk == null)
            throw new IllegalArgumentException("Chunk must not be null. If we don't know the full position, use the other constructor.");
        if (viewableElements == null)
            throw new IllegalArgumentException("Viewable elements must not be null. If we don't know the full position, use the other constructor.");

        _leftIndex = leftIndex;
        _rightIndex = rightIndex;
        _focusIndex = focusIndex;
        _focusEntityName = focusEntityName;
        _chunk = chunk;
        _viewableElements = viewableElements;
    }

    /**
     * Creates a scroll position that only knows the focused entity name. Use the other constructor when the
     * full position is known.
     *
     * @param focusEntityName
     */
    public CollectionScrollPosition(String focusEntityName) {
        // Chunk and viewable elements stay null, and the indexes stay 0. getViewablePosition with
        // a non-null name would then throw NullPointerException.
        _focusEntityName = focusEntityName;
    }

    /**
     * @return Returns the left index of the collection view.
     */
    public int getLeftIndex() {
        return _leftIndex;
    }

    /**
     * @return Returns the right index of the collection view.
     */
    public int getRightIndex() {
        return _rightIndex;
    }

    /**
     * @return Returns the index of the element that has center focus in the collection view.
     */
    public int getFocusIndex() {
        return _focusIndex;
    }

    /**
     * @return Returns the entity name of the element that has center focus in the collection view.
     */
    public String getFocusEntityName() {
        return _focusEntityName;
    }

    /**
     * @return Returns the chunk in which the left and right indexes are defined.
     */
    public ISignalingPagedChunk getChunk() {
        return _chunk;
    }

    /**
     * @return Returns a viewable elements from the left index to the right index's right edge.
     */
    public List<CollectionElement> getViewableElements() {
        return _viewableElements;
    }

    /**
     * @param elementName
     * @return Returns the local view position of the given element name that acts as the index of the element name in
     * the viewable elements list, or -1 if it is not found.
     */
    public int getViewablePosition(String elementName) {
        // A null name always gives -1 without touching the list.
        if (elementName != null) {
            int i = 0;

            for (CollectionElement element : _viewableElements) {
                // Matches on the content element's name. With duplicate names, the first position
                // wins.
                if (elementName.equals(element.getContentElement().getName())) {
                    return i;   // found position.
                }

                i++;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Tests two collection scroll positions. This is a very precise check for absolute left, center, and right index
     * values.
     *
     * @param other
     * @return
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;

        CollectionScrollPosition otherPosition;

        if (other instanceof CollectionScrollPosition) {
            otherPosition = (CollectionScrollPosition) other;
        }
        else {
            return false;
        }

        // Chunk and viewable elements are not compared. Focus names match when both are null or
        // equal by equals().
        return otherPosition != null &&
                otherPosition._leftIndex == _leftIndex &&
                otherPosition._rightIndex == _rightIndex &&
                otherPosition._focusIndex == _focusIndex &&
                (otherPosition._focusEntityName == _focusEntityName ||
                _focusEntityName != null && _focusEntityName.equals(otherPosition._focusEntityName));
    }

    /**
     * Tests two collection scroll positons. This is the check to see if their boundaries are consistent enough
     * to where we can consider whether they might be mergable.
     *
     * @param other
     * @return
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition other) {
        if (other instanceof CollectionScrollPosition) {
            CollectionScrollPosition pos = (CollectionScrollPosition)other;

            // Unlike equals, focusIndex is ignored here. Only the window edges and the focus name
            // must match.
            return  (_leftIndex == pos._leftIndex &&
                    _rightIndex == pos._rightIndex &&
                    (pos._focusEntityName == _focusEntityName ||
                            (_focusEntityName != null && _focusEntityName.equals(pos._focusEntityName)))
                    );
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the focus name, so positions that are equal under equals() always share a hash
        // code.
        return _focusEntityName == null ? -1 : _focusEntityName.hashCode();
    }

    /**
     * Only the focus name is serialized. Indexes, chunk and elements come back as 0 and null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        // writeUTF cannot take null, so null is written as an empty string.
        out.writeUTF(_focusEntityName == null ? "" : _focusEntityName);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readLong();
        _focusEntityName = in.readUTF();

        // Turns the empty string back into null. A name that really was empty also comes back as
        // null.
        if (Strings.isNullOrEmpty(_focusEntityName)) {
            _focusEntityName = null;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Left: %d, Right: %d, Focus: %d, Focus entity name: %s",
                getClass().getSimpleName(),
                _leftIndex,
                _rightIndex,
                _focusIndex,
                _focusEntityName);
    }
}
