/*
 * Checks MainActivity's tiles and WebViewActivity2 without a backend. The tiles either start
 * CowActivity or the course web page, or toast 暂未开放. The page test reaches the platform WebView
 * inside the wrapper view to see the loaded URL and how its client handles app links. A second
 * page, with a title extra, checks that the title bar shows.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garteto.cow.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The home screen's tiles and the web page screen they open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theTilesOpenTheirScreensOrSayTheyAreClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_cow).performClick();
        assertEquals(CowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_safety_course).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), course.getComponent().getClassName());
        assertEquals("https://course.example/", course.getStringExtra("url"));
        main.findViewById(R.id.iv_intelligent_electric_box).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        // Reset so that the second 暂未开放 check cannot pass on the first tile's toast.
        ShadowToast.reset();
        main.findViewById(R.id.iv_job_control).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWebPageLoadsItsUrlAndHandsOnAppLinks() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/page.html");
        WebViewActivity2 page = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        // With no title extra the title bar is hidden; the later page with a title shows it.
        assertEquals(View.GONE, page.findViewById(R.id.titlebar_rl).getVisibility());
        // The wrapper's getView() yields the platform WebView, which is what ShadowWebView can
        // inspect.
        android.webkit.WebView inner = (android.webkit.WebView) ((WebView) page.findViewById(R.id.web_view)).getView();
        ShadowWebView shadow = shadowOf(inner);
        assertEquals("http://127.0.0.1/page.html", shadow.getLastLoadedUrl());
        // A non-web scheme is taken by the client: it returns true and starts an ACTION_VIEW
        // intent for the same URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(inner, "weixin://dl/chat"));
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://dl/chat", app.getDataString());
        // A tel: link goes the same way, and its URL reaches the started intent unchanged.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(inner, "tel:400-000-0000"));
        assertEquals("tel:400-000-0000", shadowOf(page).getNextStartedActivity().getDataString());

        Intent titled = new Intent().putExtra("url", "http://127.0.0.1/shop").putExtra("title", "商城");
        WebViewActivity2 shop = Robolectric.buildActivity(WebViewActivity2.class, titled).setup().get();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.titlebar_rl).getVisibility());
    }
}
