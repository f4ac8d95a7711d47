/*
 * Shows one detail entry in a WebView. The entry's "Type" in FRAGMENT_DATA picks one of three
 * paths: load a URL, render inline HTML, or send a PDF to a conversion service and show the
 * returned images as an HTML page. prepareWebView sets up the WebView clients and starts the load,
 * and the retry dialogs call it again, with lastURL carrying a failed URL into that rerun. The PDF
 * path runs RunPDFService, which keeps its AsyncTask in processPDFSrv so the progress dialog and
 * onDestroy can cancel it, and on success swaps in PDF-specific clients on the same WebView. The
 * layout's progressBar is shown, advanced and hidden from the various callbacks.
 */
package com.zenneto.ford.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.ServiceStatus;
import com.zenneto.ford.services.Services;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.JSONOperators;

import java.util.List;

import org.json.JSONObject;

public class DetailWebViewFragment extends  Fragment {

    /**
     * The entry to display, read only in prepareWebView through its "Type" and "Contents" keys, so
     * it has to be set before onCreateView runs; a Type matching none of the three detail
     * constants loads nothing.
     */
    public JSONObject FRAGMENT_DATA = null;

    private RelativeLayout layout = null;
    /**
     * Kept so that both the progress dialog's cancel listener and onDestroy can cancel a
     * conversion still in flight.
     */
    private AsyncTask<String, Void, Boolean> processPDFSrv = null;
    private ProgressDialog progressDialog = null;
    private WebView webView = null;

    /**
     * URL used for a URL-type load: filled from "Contents" on the first run and replaced by
     * onReceivedError with the failing URL, so a retry through prepareWebView reloads the page
     * that failed rather than the original one.
     */
    private String lastURL = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.layout_webview_content, null);

        // Has to come after the inflate, because prepareWebView looks up both the WebView and the
        // progress bar inside layout.
        prepareWebView();

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A conversion still running is cancelled and its dialog closed, so neither outlives the
        // screen.
        if (processPDFSrv != null) {
            processPDFSrv.cancel(true);
            processPDFSrv = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds fresh WebViewClient and WebChromeClient objects, applies settings and starts loading
     * from FRAGMENT_DATA; the retry handlers call it again, which reinstalls these clients even
     * after the PDF path replaced them.
     */
    private void prepareWebView() {
        WebViewClient webClient = new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system via ACTION_VIEW; every other URL is loaded into the
                // same view with the progress bar shown, and returning true means WebView never
                // handles any navigation by itself.
                if (url.startsWith("tel:")) {
                    Intent telIntent = new Intent(Intent.ACTION_VIEW);
                    telIntent.setData(Uri.parse(url));
                    startActivity(telIntent);
                } else {
                    view.loadUrl(url);

                    if (!((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                        ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // On a certificate problem the user gets a confirm dialog; message code 1 from it
                // shows the progress bar and reruns prepareWebView for another attempt.
                DialogOperators.ShowConfirm(getActivity(), "Görüntülemeye çalıştığınız içerik güvenli bağlantı içermiyor.\nLütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName,
                        "Yenile", "Kapat", new Handler() {
                            @Override
                            public void dispatchMessage(Message msg) {
                                if (msg.what == 1) {
                                    if (!((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                                        ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                                    }
                                    prepareWebView();
                                }
                            }
                        });
                // The base WebViewClient implementation cancels the load, so the page is not shown
                // unless the retry succeeds.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                }

                // Overview and wide-viewport modes are set again after each finished page, in
                // addition to the setup in prepareWebView.
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Saved before anything else so a retry from the dialog reloads this URL instead
                // of the starting one.
                lastURL = failingUrl;

                DialogOperators.ShowConfirm(getActivity(), "Bağlantı hatası.\nLütfen internet bağlantınızı kontrol ediniz.", Constants.Strings.AppName,
                        "Yenile", "Kapat", new Handler() {
                            @Override
                            public void dispatchMessage(Message msg) {
                                if (msg.what == 1) {
                                    prepareWebView();
                                }
                            }
                        });

                // Replaces the error content with an empty page, clears history so back navigation
                // cannot return to it, and hides the view; onProgressChanged makes it visible
                // again once a later load reaches 20.
                view.loadData("<html></html>", "text/html; charset=UTF-8", null);
                view.clearHistory();
                view.setVisibility(View.INVISIBLE);

                if (((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                }
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Both branches apply at exactly 20: at 15 the bar is indeterminate and a hidden
                // view stays hidden, at 20 the view is shown and the bar is still indeterminate,
                // at 55 the bar becomes determinate at 55.
                if (newProgress >= 20) {
                    if (view.getVisibility() != View.VISIBLE)
                        view.setVisibility(View.VISIBLE);
                }

                if (newProgress <= 20) {
                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setIndeterminate(true);
                } else {
                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setIndeterminate(false);
                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setProgress(newProgress);
                }
            }
        };

        webView = ((WebView) layout.findViewById(R.id.webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(webChromeClient);
        // Downloads with the "application/pdf" MIME type go through the same image conversion as a
        // PDF entry; anything else is handed to an external app by ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                if (mimetype.equalsIgnoreCase("application/pdf")) {
                    new RunPDFService(getActivity(), url).Run();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        webView.getSettings().setDisplayZoomControls(false);

        // Type decides the content source; Contents is a URL for WebURL and PDF, and raw HTML for
        // WebCode.
        if (JSONOperators.getString(FRAGMENT_DATA, "Type", "").equals(Constants.ServiceTypes.Detail.WebURL)) {
            // Only null on the first run; on a retry it holds the URL that onReceivedError stored.
            if(lastURL == null)
                lastURL = JSONOperators.getString(FRAGMENT_DATA, "Contents", "");
            webView.loadUrl(lastURL);
        } else if (JSONOperators.getString(FRAGMENT_DATA, "Type", "").equals(Constants.ServiceTypes.Detail.WebCode)) {
            // A null base URL means relative links in the HTML have no origin to resolve against.
            webView.loadDataWithBaseURL(null, JSONOperators.getString(FRAGMENT_DATA, "Contents", ""), "text/html", "UTF-8", null);
        } else if (JSONOperators.getString(FRAGMENT_DATA, "Type", "").equals(Constants.ServiceTypes.Detail.PDF)) {
            new RunPDFService(getActivity(), JSONOperators.getString(FRAGMENT_DATA, "Contents", "")).Run();
        }
    }

    /**
     * Converts a PDF URL to a list of image names on a background thread, then shows those images
     * in the fragment's WebView; each Run call replaces progressDialog and processPDFSrv with new
     * instances.
     */
    private class RunPDFService {

        Activity mActivity = null;
        String mPdfUrl = null;
        /**
         * Written by doInBackground on the worker thread and read in onPostExecute only when the
         * result is true, which requires it to be non-null.
         */
        private List<String> pdfImageList = null;

        private RunPDFService(Activity activity, String pdfUrl) {
            mActivity = activity;
            mPdfUrl = pdfUrl;
        }

        @SuppressLint("NewApi")
        private void Run() {
            // The dialog is indeterminate and cancelable; cancelling it cancels the AsyncTask with
            // interruption, and a cancelled task does not reach onPostExecute.
            progressDialog = ProgressDialog.show(mActivity, null, "Dosya Açılıyor", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (processPDFSrv != null) {
                        processPDFSrv.cancel(true);
                    }
                }
            });

            // Runs on the shared thread pool so it does not wait behind other serial AsyncTasks;
            // the "" argument is not read by doInBackground.
            processPDFSrv = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        private class requestTask extends AsyncTask<String, Void, Boolean> {

            @Override
            protected Boolean doInBackground(String... args) {
                try {
                    // A null list and any thrown exception both give false, and onPostExecute then
                    // picks its message from Services.ErrorMessage.
                    pdfImageList = (new Services(mActivity)).new Soap().executePdfToImage(mPdfUrl);
                    return pdfImageList != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {

                // The dialog is dismissed before either branch, so it closes on failure as well as
                // on success.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result) {

                    // Reuses the fragment's WebView but replaces its clients, so the tel: handling
                    // and the retry dialog for connection errors no longer apply until
                    // prepareWebView runs again.
                    WebView pdfView = (WebView) layout.findViewById(R.id.webView);
                    pdfView.setVisibility(View.VISIBLE);
                    WebViewClient webClient = new WebViewClient() {

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            DialogOperators.ShowConfirm(getActivity(), "Görüntülemeye çalıştığınız içerik güvenli bağlantı içermiyor.\nLütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName,
                                    "Yenile", "Kapat", new Handler() {
                                        @Override
                                        public void dispatchMessage(Message msg) {
                                            if (msg.what == 1) {
                                                if (!((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                                                    ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                                                }
                                                prepareWebView();
                                            }
                                        }
                                    });
                            super.onReceivedSslError(view, handler, error);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            ((ProgressBar) layout.findViewById(R.id.progressBar)).setIndeterminate(true);
                            if (((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                                ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                            }

                            view.getSettings().setLoadWithOverviewMode(true);
                            view.getSettings().setUseWideViewPort(true);
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Unlike the main client there is no retry here: a short toast, a
                            // blank page and cleared history.
                            Toast.makeText(mActivity, "Bağlantı hatası.", Toast.LENGTH_SHORT).show();
                            view.loadData("<html></html>", "text/html; charset=UTF-8", null);
                            view.clearHistory();
                        }
                    };

                    WebChromeClient webChromeClient = new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            ((ProgressBar) layout.findViewById(R.id.progressBar)).setIndeterminate(false);
                            ((ProgressBar) layout.findViewById(R.id.progressBar)).setProgress(newProgress);
                        }
                    };

                    pdfView.getSettings().setJavaScriptEnabled(true);
                    pdfView.setWebViewClient(webClient);
                    pdfView.setWebChromeClient(webChromeClient);
                    pdfView.getSettings().setAppCacheEnabled(true);
                    pdfView.getSettings().setDisplayZoomControls(false);

                    pdfView.getSettings().setBuiltInZoomControls(true);

                    String tempHtml = "<html><body><center>";
                    // Each returned entry is added to the PDF service's folder and shown as its own
                    // image; an empty list gives an empty page.
                    for (String pdfImage : pdfImageList) {
                        // The regex drops the last path segment of the service URL, so "x/y/Svc"
                        // becomes "x/y" and the image name is appended directly, which means a
                        // name needs its own leading slash to form a path.
                        tempHtml += "<img src=\"" + com.zenneto.ford.services.ServiceEnpoints.PdfToImageService.replaceAll("/[^/]*$", "") + pdfImage + "\"><br>";
                    }
                    tempHtml += "</center></body></html>";

                    if (!((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                        ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                    }

                    // No base URL is given, so the image sources only load because they are built
                    // as full URLs.
                    pdfView.loadData(tempHtml, "text/html; charset=UTF-8", null);

                    pdfView.getSettings().setLoadWithOverviewMode(true);
                    pdfView.getSettings().setUseWideViewPort(true);

                } else {

                    if (((ProgressBar) layout.findViewById(R.id.progressBar)).isShown()) {
                        ((ProgressBar) layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                    }

                    // Services.ErrorMessage is static state set outside this class; null gives a
                    // generic message, and a value other than the three listed shows no toast.
                    if (Services.ErrorMessage == null) {
                        Toast.makeText(mActivity, "Uygulama hatası.", Toast.LENGTH_SHORT).show();
                    } else if (Services.ErrorMessage == ServiceStatus.CantConnect) {
                        Toast.makeText(mActivity, "Bağlantı hatası.", Toast.LENGTH_SHORT).show();
                    } else if (Services.ErrorMessage == ServiceStatus.InvalidResponse) {
                        Toast.makeText(mActivity, "Dosya okuma hatası.", Toast.LENGTH_SHORT).show();
                    } else if (Services.ErrorMessage == ServiceStatus.ServiceFail) {
                        Toast.makeText(mActivity, "Servis hatası.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
