package com.cytaza.android2.collectionview.view;

import android.content.Context;

/**
 * The page of an article; its content view is added at index 0 by the ArticleViewController.
 */
public class ArticleView extends EntityView {

    public ArticleView(Context context) {
        super(context);
    }
}
