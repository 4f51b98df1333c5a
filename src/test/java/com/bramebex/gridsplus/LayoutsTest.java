/*
 * Reads the generated R.layout fields by reflection and keeps only those whose XML file exists in
 * the module's own layout folder. Each one is inflated into a throwaway FrameLayout of a themed
 * Activity. Every failure is reduced to its deepest cause and collected, so one run reports all
 * broken layouts instead of stopping at the first. The count check guards against the file filter
 * matching nothing, for example when the working directory is not the module root, which would
 * otherwise pass with zero layouts checked.
 */
package com.bramebex.gridsplus;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of the app with the app theme, so that a view class that is missing or an
 * attribute the theme can't resolve shows at once. Inflating needs nothing from InitApplication's
 * start, so a plain Application hosts the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // An activity, since some views (DragGridView) take their context as one.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity context = controller.get();
        // The theme is set before create, so inflated views resolve theme attributes against
        // AppTheme.
        context.setTheme(R.style.AppTheme);
        controller.create();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // R also holds the AARs' layouts; only the app's own (src/main/res) are checked.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                // attached, so that <merge> layouts inflate too
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (Throwable e) {
                Throwable cause = e;
                // Inflate errors arrive wrapped, often an InflateException around a reflective
                // constructor error. The innermost cause names the missing class or attribute.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        // More than 100 layouts must have been found, so a path or filter that matches nothing
        // fails here.
        assertTrue(count > 100);
        assertTrue(failures.size() + " layouts fail to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
