package com.cytaza.android2.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager that lets a wrap_content RecyclerView take the height of its rows.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager
{
    public WrappingLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
