/*
 * Orders content loads by content type, then lifecycle state, then sub-priority; compareTo applies
 * these in that sequence and toString prints all three.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.content.delegates.IContentLifecycle;

public class LoadPriority implements Comparable<LoadPriority> 
{
	/**
	 * Constant order matters: compareTo breaks final ties by ordinal, so reordering the constants
	 * changes results.
	 */
	public enum ContentType 
	{
		OVERLAY_VIEWPORT,
		TILE_VIEWPORT,
		OVERLAY,
		TILE_FOREGROUND,
		OVERLAY_BACKGROUND,
		TILE_BACKGROUND
	}

	private final ContentType _contentType;
	private final IContentLifecycle.LifecycleState _lifecycleState;
	private final int _subPriority;

	public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority)
	{
		_contentType = contentType;
		_lifecycleState = lifecycleState;
		_subPriority = subPriority;
	}

	@Override
	public int compareTo(LoadPriority another) 
	{
		// A null argument compares as -1, so this instance sorts before it.
		if (another != null)
		{
			// TILE_BACKGROUND compares below every other type, e.g. TILE_BACKGROUND against
			// OVERLAY gives -1; two TILE_BACKGROUND values move on to the state check.
			if (_contentType == ContentType.TILE_BACKGROUND)
			{
				if (another._contentType != ContentType.TILE_BACKGROUND)
				{
					return -1;
				}
			}
			else if (another._contentType == ContentType.TILE_BACKGROUND)
			{
				return 1;
			}

			// A later lifecycle state by ordinal compares lower, and both states must be non-null.
			if (_lifecycleState.ordinal() > another._lifecycleState.ordinal())
			{
				return -1;
			}
			else if (another._lifecycleState.ordinal() > _lifecycleState.ordinal())
			{
				return 1;
			}
			else
			{
				int subPriorityDelta = _subPriority - another._subPriority;
				if (subPriorityDelta > 0)
				{
					return 1;
				}
				else if (subPriorityDelta < 0)
				{
					return -1;
				}
				else
				{
					// Equal sub-priorities fall back to reversed type ordinal, e.g. TILE_VIEWPORT
					// against OVERLAY gives 2 - 1 = 1.
					return another._contentType.ordinal() - _contentType.ordinal();
				}
			}
		}
		else
		{
			return -1;
		}
	}

	public ContentType getContentType()
	{
		return _contentType;
	}

	public IContentLifecycle.LifecycleState getLifecycleState()
	{
		return _lifecycleState;
	}

	public int getSubPriority()
	{
		return _subPriority;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("content type:");
		builder.append(_contentType);
		builder.append(", lifecycle state:");
		builder.append(_lifecycleState);
		builder.append(", sub priority:");
		builder.append(_subPriority);
		return builder.toString();
	}
}
