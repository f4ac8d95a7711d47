/*
 * Checks the side menu built from the project tree. It compares the row texts in order, then
 * checks that rows 0, 2, 3 and 4 open a category screen, a campaign URL, inline HTML and a PDF
 * shown as images. open presses the toolbar's image buttons to show the drawer, back returns to
 * MainActivity between rows, and texts flattens a row's text views into one string.
 */
package com.zenneto.ford;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTest {

    @Test
    public void sideMenuListsTheTreesCategoriesAndDetailsAndEachRowOpensItsScreen() {
        MainActivity main = startApp();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.layoutDrawer);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(texts(rows.getChildAt(i)));
        assertEquals(Arrays.asList("Binek Araçlar Şehir ve uzun yol", "Ticari Araçlar Çok yakında",
                "Kampanyalar", "İletişim", "Fiyat Listesi"), shown);

        open(main, rows.getChildAt(0), CategoryActivity.class);
        assertTrue(host.describe(), host.describe().contains("Binek Araçlar"));
        back();

        ShadowWebView url = shadowOf(webView(open(main, rows.getChildAt(2), WebViewActivity.class)));
        // The campaign row loads a server URL directly.
        assertEquals(server.baseUrl() + "/ProjectPool/Files/media/web/campaign.html", url.getLastLoadedUrl());
        back();

        ShadowWebView html = shadowOf(webView(open(main, rows.getChildAt(3), WebViewActivity.class)));
        // The contact row loads HTML as data with a base URL rather than a URL.
        assertTrue(html.getLastLoadDataWithBaseURL().data.contains("<h2>Örnek Bayi</h2>"));
        back();

        // The PDF comes through the PDF service as page images.
        ShadowWebView pdf = shadowOf(webView(open(main, rows.getChildAt(4), WebViewActivity.class)));
        // The PDF row fills its page only after the PDF service answers, so the loop steps up to
        // 300 times until data has been loaded.
        for (int i = 0; i < 300 && pdf.getLastLoadData() == null; i++)
            host.step();
        // The loaded data is passed as the failure message, to show what was loaded instead.
        assertTrue(pdf.getLastLoadData().data, pdf.getLastLoadData().data.contains("<img src="));
        back();
    }

    /** Opens the side menu with the toolbar's button, taps the row and waits for its screen. */
    private Activity open(MainActivity main, View row, Class<? extends Activity> screen) {
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.tool_bar);
        // Every ImageButton in the toolbar is clicked, so the drawer check below decides whether
        // the right one was among them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        row.performClick();
        return runUntil(screen);
    }

    private void back() {
        // Whatever screen is current gets the back press, then the test waits until the main
        // screen is in front again.
        host.current().onBackPressed();
        runUntil(MainActivity.class);
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webView);
    }

    private static String texts(View view) {
        // A TextView ends the recursion; any other non-group view contributes an empty string.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no doubled or leading spaces appear.
                if (!text.isEmpty())
                    sb.append(sb.length() > 0 ? " " : "").append(text);
            }
        return sb.toString();
    }
}
