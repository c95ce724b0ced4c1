/*
 * One tile of content: its index, content asset, bounds and two thumbnail assets, all set once in
 * the constructor, plus an overlay list that starts empty. The list reference is final, but
 * overlays can still be added to it after construction.
 */
package com.cytaza.android2.articlemodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TileData {

	public TileData(int index,
	                Asset content,
	                Rect bounds,
	                Asset browseThumbnail,
	                Asset scrubberThumbnail) {
		this.index = index;
		this.content = content;
		this.bounds = bounds;
		this.browseThumbnail = browseThumbnail;
		this.scrubberThumbnail = scrubberThumbnail;
	}

	public final int index;
	public final Asset content;
	public final Rect bounds;
	public final Asset browseThumbnail;
	public final Asset scrubberThumbnail;
	public final List<Overlay> overlays = new ArrayList<>();
}
