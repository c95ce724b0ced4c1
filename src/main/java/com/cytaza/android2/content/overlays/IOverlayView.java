/*
 * Content view that exposes its overlay data and the article it belongs to.
 */
package com.cytaza.android2.content.overlays;

import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.model.Article;

public interface IOverlayView extends IContent {

	public Overlay getData();
	public Article getArticle();

}
