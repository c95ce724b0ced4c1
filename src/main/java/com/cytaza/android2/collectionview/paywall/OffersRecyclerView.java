/*
 * Installs a WrappingLinearLayoutManager on construction, so inflating this DpsRecyclerView from
 * layout XML also sets up its list layout.
 */
package com.cytaza.android2.collectionview.paywall;

import android.content.Context;
import android.util.AttributeSet;

import com.cytaza.android2.collectionview.view.DpsRecyclerView;

public class OffersRecyclerView extends DpsRecyclerView
{
    public OffersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutManager(new WrappingLinearLayoutManager(context));
    }
}
