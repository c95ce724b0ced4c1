package com.cytaza.android2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources that the code names by number: the storage row it inflates and the settings file it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void storageRowHasTheViewsItsAdapterLooksUp() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130903094, null);

        assertTrue(row.findViewById(2131624096) instanceof TextView);
        assertTrue(row.findViewById(com.adobe.creativesdk.foundation.auth.R.id.text2) instanceof TextView);
        assertTrue(row.findViewById(android.support.v7.appcompat.R.id.radio) instanceof RadioButton);
    }

    @Test
    public void settingsPointTheConfigurationServiceAtThisMachine() {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(2131165185);
        String settings = new Scanner(in, "UTF-8").useDelimiter("\\A").next();

        assertTrue(settings, settings.contains("<ConfigurationService>http://127.0.0.1:"));
    }
}
