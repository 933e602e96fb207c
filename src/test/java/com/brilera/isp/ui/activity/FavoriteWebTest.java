/*
 * Tests the favourites flow end to end against a stub HTTP server. Each test gets a fresh server
 * and a teacher1 login, and the server is stopped afterwards. The test opens a stub-served page in
 * WebActivity, fakes the page start, taps the favourite button and waits for the confirming toast.
 * It then checks that the JavaScript bridge is attached only for that site. Finally it opens
 * FavoriteTabActivity, expects exactly one row with the page's title, deletes that row through its
 * swipe menu, and expects no rows both in that tab and in a newly built one.
 */
package com.brilera.isp.ui.activity;

import static com.brilera.isp.ui.activity.ScreenDriver.lastToast;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.my.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.HttpStub;

/** A news page favourited in the web screen shows up in the favourites tab and is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteWebTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        // Every test starts from its own server, with the teacher1 login made against it, so
        // favourites left by an earlier test cannot be seen here.
        http = ScreenDriver.startServer();
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() {
        // Stopping the server frees it for the next test's setUp.
        http.stop();
    }

    private static ListView favourites(FavoriteTabActivity tab) {
        // The list sits inside a pull-to-refresh wrapper, so rows are read from the ListView that
        // the wrapper holds.
        return ((PullToRefreshSwipeListView) tab.findViewById(R.id.favorite_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The adapter count includes any header and footer views, so these are subtracted to count
        // data rows only; for example, one header, one footer and one favourite give a count of 3
        // and a result of 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void pageFavouritedInTheWebScreenIsListedAndDeleted() throws Exception {
        String page = http.url() + "/zzinfo/h/2.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("baseUrl", page))
                .setup().get();
        ViewGroup frame = (ViewGroup) web.findViewById(R.id.rel_webview);
        // The WebView is taken as the frame's last child, so this relies on the screen adding it
        // after any other child of that frame.
        WebView view = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        // Robolectric loads no pages, so the client's onPageStarted is called by hand; this runs
        // the screen's page-start handling, and only after it is the bottom menu awaited.
        shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
        final View menu = web.findViewById(R.id.webBottomMenu);
        waitFor(() -> menu.getVisibility() == View.VISIBLE);
        web.findViewById(R.id.faveriteText).performClick();
        waitFor(() -> "已收藏".equals(lastToast()));
        // the page's native bridge is there for this site only
        assertNotNull(shadowOf(view).getJavascriptInterface("H5_NativeUtils"));
        // Starting a page on a different host must detach the bridge again.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://elsewhere.example/page.html", null);
        assertNull(shadowOf(view).getJavascriptInterface("H5_NativeUtils"));

        FavoriteTabActivity tab = Robolectric.buildActivity(FavoriteTabActivity.class).setup().get();
        settle(tab);
        ListView list = favourites(tab);
        assertEquals(1, rows(list));
        // Position getHeaderViewsCount() is the first data row; passing a null convertView makes
        // the adapter build a new row view.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Sleep before exams", ((TextView) row.findViewById(R.id.articleTitle)).getText().toString());

        // the row's swipe menu holds one delete button
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Lets the delete request come back before the toast and the row count are checked.
        settle(tab);
        assertEquals("删除收藏成功", lastToast());
        assertEquals(0, rows(list));
        // A newly built tab loads its list again, so an empty list here shows the delete reached
        // the server and not only the first tab's adapter.
        FavoriteTabActivity again = Robolectric.buildActivity(FavoriteTabActivity.class).setup().get();
        settle(again);
        assertEquals(0, rows(favourites(again)));
    }
}
