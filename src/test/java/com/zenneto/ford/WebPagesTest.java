/*
 * Covers the app's web pages: the detail screen's web tabs, a phone link, and PDF pages that a
 * PDF-to-image service turns into a page of image tags. Pages loaded by URL are read from the
 * shadow's last loaded URL. PDF pages are read from the last loaded data, after pdfPage has
 * stepped the host long enough. Some tests stop the server, or point the service at a socket that
 * never answers, to check the cached pages, the error toast and the opening dialog.
 */
package com.zenneto.ford;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.zenneto.ford.services.ServiceEnpoints;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends CatalogueSteps {

    @Test
    public void detailWebTabsLoadTheirPagesAndThePdfShowsThePdfServicesImages() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btnMainSelect).performClick();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        host.run(300);
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        // Three swipes reach tab 3, a page loaded by URL.
        for (int tab = 1; tab <= 3; tab++) {
            swipe(tabs, -1);
            host.run(500);
        }
        ShadowWebView url = shadowOf(webView(tabs));
        assertEquals(server.baseUrl() + "/ProjectPool/Files/media/web/campaign.html", url.getLastLoadedUrl());

        swipe(tabs, -1);
        host.run(500);
        // The next tab loads its HTML as data rather than by URL.
        WebView html = webView(tabs);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h2>Aster donanım listesi</h2>"));
        // A phone link goes to the dialer.
        shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "tel:5550123");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:5550123", dial.getDataString());

        swipe(tabs, -1);
        host.run(500);
        String page = pdfPage(webView(tabs));
        // Each image tag must point at the service's image path and be served with 200 as JPEG,
        // and this PDF gives two of them.
        Matcher images = Pattern.compile("<img src=\"([^\"]+)\">").matcher(page);
        int count = 0;
        while (images.find()) {
            assertTrue(images.group(1), images.group(1).startsWith(server.baseUrl() + "/PdfToImage/Images/"));
            HttpURLConnection image = (HttpURLConnection) new URL(images.group(1)).openConnection();
            assertEquals(200, image.getResponseCode());
            assertEquals("image/jpeg", image.getContentType());
            count++;
        }
        assertEquals(2, count);
    }

    @Test
    public void pdfWithTheServiceDownUsesTheCachedPagesOtherwiseSaysWhy() {
        MainActivity main = startApp();
        tapMenuRow(main, "Fiyat Listesi");
        String online = pdfPage(webView(runUntil(WebViewActivity.class)));
        assertTrue(online, online.contains("<img src=\"" + server.baseUrl() + "/PdfToImage/Images/"));
        host.current().onBackPressed();
        runUntil(MainActivity.class);

        // With the server stopped, the price list must show exactly the earlier page, so its
        // images come from the cache.
        server.stop();
        tapMenuRow(main, "Fiyat Listesi");
        assertEquals(online, pdfPage(webView(runUntil(WebViewActivity.class))));
        host.current().onBackPressed();
        runUntil(MainActivity.class);

        // A PDF never converted before has nothing cached.
        main.findViewById(R.id.btnMainSelect).performClick();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        host.run(300);
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        // Five swipes reach the PDF tab at index 5, which was not converted earlier. With the
        // service down, the app shows the connection-error toast and loads nothing.
        for (int tab = 1; tab <= 5; tab++) {
            swipe(tabs, -1);
            host.run(500);
        }
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
            host.step();
        assertEquals("Bağlantı hatası.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView(tabs)).getLastLoadData());
    }

    @Test
    public void leavingAPdfPageWhileItIsConvertedClosesItsDialog() throws Exception {
        // The socket is bound but never accepts, so the request is queued and gets no reply.
        try (ServerSocket slowService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The PDF service takes the request and has not answered yet.
            ServiceEnpoints.PdfToImageService = "http://127.0.0.1:" + slowService.getLocalPort() + "/PdfToImage/Service.asmx";
            DetailHolderActivity detail = openAster();
            ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
            // Next to the PDF tab, the pager prepares the PDF page.
            for (int tab = 1; tab <= 4; tab++) {
                swipe(tabs, -1);
                host.run(500);
            }
            Dialog opening = ShadowDialog.getLatestDialog();
            assertTrue(host.describe(), opening.isShowing() && host.describe().contains("Dosya Açılıyor"));
            // The system closes the screen under the dialog.
            detail.finish();
            host.step();
            assertSame(MainActivity.class, host.current().getClass());
            assertFalse(opening.isShowing());

            // The same for the side menu's PDF page.
            tapMenuRow(host.current(), "Fiyat Listesi");
            WebViewActivity page = runUntil(WebViewActivity.class);
            opening = ShadowDialog.getLatestDialog();
            assertTrue(host.describe(), opening.isShowing() && host.describe().contains("Dosya Açılıyor"));
            page.finish();
            host.step();
            assertFalse(opening.isShowing());
        }
    }

    private static WebView webView(ViewPager tabs) {
        return (WebView) pageOnScreen(tabs).findViewById(R.id.webView);
    }

    private static WebView webView(WebViewActivity screen) {
        return (WebView) screen.findViewById(R.id.webView);
    }

    /** Runs until the PDF's page images are loaded into the web view, and returns that page. */
    private String pdfPage(WebView view) {
        // Up to 300 steps. If nothing is loaded by then, reading .data below throws a
        // NullPointerException.
        for (int i = 0; i < 300 && shadowOf(view).getLastLoadData() == null; i++)
            host.step();
        return shadowOf(view).getLastLoadData().data;
    }
}
