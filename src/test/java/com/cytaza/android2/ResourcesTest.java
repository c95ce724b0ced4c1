/*
 * Inflates one layout by its resource number and checks that three ids inside it resolve to views
 * of the expected widget classes, so a layout or id mismatch fails here and not in the adapter.
 */
package com.cytaza.android2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The storage row that StorageSelectorFragment inflates by number, with the views it looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void storageRowHasTheViewsItsAdapterLooksUp() {
        // A null parent inflates the bare view tree without attaching it anywhere.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130903094, null);

        // instanceof is false for null, so each check fails both when the id is missing and when
        // it names another widget.
        assertTrue(row.findViewById(2131624096) instanceof TextView);
        assertTrue(row.findViewById(com.adobe.creativesdk.foundation.auth.R.id.text2) instanceof TextView);
        assertTrue(row.findViewById(android.support.v7.appcompat.R.id.radio) instanceof RadioButton);
    }
}
