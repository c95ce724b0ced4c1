/*
 * Singleton factory, built by Dagger, that makes in-app browser clients for articles.
 */
package com.cytaza.android2.webview;

import com.cytaza.android2.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating web view clients.

 */
@Singleton
public class WebViewClientFactory {

	@Inject
	public WebViewClientFactory() {
	}

	/**
	 * Each call returns a new client, and nothing is cached.
	 */
	public InAppBrowserClient createInAppBrowserClient(Article article) {
		return new InAppBrowserClient(article);
	}
}
