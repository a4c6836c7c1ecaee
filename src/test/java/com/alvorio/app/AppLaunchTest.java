/*
 * Starts the application and its launcher activity under Robolectric and checks what ends up on
 * screen. App must be the instance App.getApp() returns, and the activity must be the one
 * EMASWebViewActivity.shared() returns. EmasHybrid must report init, and the first content child
 * must be a WebView whose last loaded URL is the home_url string resource. These facts are also
 * printed to standard output.
 */
package com.alvorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alvorio.app.act.EMASWebViewActivity;
import com.melmeno.hybrid.EmasHybrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric creates App from the manifest and starts the
 * launcher activity through its lifecycle; the test prints what the activity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void appStartsAndShowsHomePage() {
        App app = (App) RuntimeEnvironment.getApplication();
        // setup() drives create, start, postCreate, resume and visible, so the page load has been
        // issued before the view is read.
        EMASWebViewActivity activity = Robolectric.buildActivity(EMASWebViewActivity.class).setup().get();

        // The cast below assumes the content view is the WebView itself at child 0; another root
        // view would throw ClassCastException.
        View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String loaded = shadowOf((WebView) shown).getLastLoadedUrl();
        System.out.println("App created: " + app.getClass().getName() + ", EmasHybrid init: "
                + EmasHybrid.getInstance().isInit().get());
        System.out.println("Launcher activity shows " + shown.getClass().getName()
                + " with " + loaded);

        assertSame(app, App.getApp());
        assertSame(activity, EMASWebViewActivity.shared());
        assertTrue(EmasHybrid.getInstance().isInit().get());
        assertEquals(app.getString(R.string.home_url), loaded);
    }
}
