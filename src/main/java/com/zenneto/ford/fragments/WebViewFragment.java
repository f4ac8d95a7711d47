/*
 * Shows the content last stored in BaseApplication in a WebView: a URL, raw HTML, or a PDF. A PDF
 * is turned into page images by a SOAP service and shown as an HTML list of those images.
 * prepareWebView sets up the view's clients and loads content chosen by Type. Its error dialogs
 * call it again to retry, and it reloads from lastURL. RunPDFService shows a progress dialog, runs
 * the conversion on the thread pool, then gives the WebView new clients and loads the image page.
 * The task and dialog fields are shared with onDestroy so both can be shut down with the screen.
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
import android.text.TextUtils;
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

import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.ServiceStatus;
import com.zenneto.ford.services.Services;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.JSONOperators;

import java.util.List;

public class WebViewFragment extends Fragment
{
	private RelativeLayout layout = null;
	/**
	 * Lets the dialog's cancel listener and onDestroy cancel the conversion; it is not cleared
	 * after completion, and cancelling a finished task has no effect.
	 */
	private AsyncTask<String, Void, Boolean> processPDFSrv = null;
	private ProgressDialog progressDialog = null;
	private WebView webView = null;
	/**
	 * Null until the first URL load; after a load error it holds the failing URL, so a retry
	 * reloads that page rather than the stored Contents.
	 */
	private String lastURL = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Inflated with no parent; the fragment manager attaches it to the container.
		layout = (RelativeLayout)inflater.inflate(R.layout.layout_webview_content, null);
        
        prepareWebView();
        
        return layout;
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// A conversion still running is cancelled and its dialog closed, so neither outlives the
		// screen.
		if(processPDFSrv != null)
		{
			processPDFSrv.cancel(true);
			processPDFSrv = null;
		}
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Runs from onCreateView and again from each retry; every call sets new clients and reloads by
	 * the current Type.
	 */
	private void prepareWebView()
	{
		WebViewClient webClient = new WebViewClient()
        {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            // tel: links go to the system through ACTION_VIEW; any other link is loaded in
	            // this view. Returning true stops the WebView from loading the link a second time.
	            if(url.startsWith("tel:") == true)
	            {
	                Intent tel = new Intent(Intent.ACTION_VIEW);
	                tel.setData(Uri.parse(url));
	                startActivity(tel);
	            }
	            else
	            {
	                view.loadUrl(url);
					
					// Shows the progress bar for each navigation; onPageFinished or
					// onReceivedError hides it again.
					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == false)
						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	            }
	            
	            return true;
	        }
	        
	        @Override 
	        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
			{
				// Offers a retry dialog; the super call keeps WebViewClient's default, which
				// cancels the load, so the page stays unshown until the retry.
				DialogOperators.ShowConfirm(getActivity(), "Görüntülemeye çalıştığınız içerik güvenli bağlantı içermiyor.\nLütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "Yenile", "Kapat", new Handler()
				{
	                @Override
	                public void dispatchMessage(Message msg)
	                {
	                    // Only a message with what equal to 1 retries; any other value leaves the
	                    // view as it is.
	                    if(msg.what == 1)
	                    {
	    					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == false)
	    						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	    					
	                    	prepareWebView();
	                    }
	                }
				});
				
				super.onReceivedSslError(view, handler, error);
			}

			@Override
	        public void onPageFinished(WebView view, String url)
	        {
				if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == true)
					((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
				
				// Overview mode and wide viewport are applied again after every finished page.
				view.getSettings().setLoadWithOverviewMode(true);
	        	view.getSettings().setUseWideViewPort(true);
	        }
			
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	        {   
	        	// Stored so the retry through prepareWebView reloads the page that failed.
	        	lastURL = failingUrl;
	            
	        	DialogOperators.ShowConfirm(getActivity(), "Bağlantı hatası.\nLütfen internet bağlantınızı kontrol ediniz.", Constants.Strings.AppName, "Yenile", "Kapat", new Handler()
				{
	                @Override
	                public void dispatchMessage(Message msg)
	                {
	                    if(msg.what == 1)
	                    {	                    	
	    					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == false)
	    						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	    					
	                    	prepareWebView();
	                    }
	                }
				});
				
				// A blank page replaces the error page, and clearing history keeps back navigation
				// from returning to it. The view stays hidden until onProgressChanged reaches 20.
				view.loadData("<html></html>", "text/html; charset=UTF-8", null);
	        	view.clearHistory(); view.setVisibility(View.INVISIBLE);
				
				if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == true)
					((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
	        }
        };
        
    	WebChromeClient webChromeClient = new WebChromeClient()
        {
	    	@Override
	        public void onProgressChanged(WebView view, int newProgress)
	        {
				// At 20 or more the view is shown again. Up to 20 the bar is indeterminate; above
				// that it tracks progress, so 45 sets a determinate bar at 45.
				if(newProgress >= 20 && view.getVisibility() != View.VISIBLE)
					view.setVisibility(View.VISIBLE);
					
				if(newProgress <= 20)
	    			((ProgressBar)layout.findViewById(R.id.progressBar)).setIndeterminate(true);
	    		else
	    		{
					((ProgressBar)layout.findViewById(R.id.progressBar)).setIndeterminate(false);
					((ProgressBar)layout.findViewById(R.id.progressBar)).setProgress(newProgress);
	    		}
	        }
    	};
    	
		webView = (WebView)layout.findViewById(R.id.webView);
        
        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(true);
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(webChromeClient);
        // A download with PDF MIME type, in any case, goes to the conversion service; any other
        // type is handed to an outside app through ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                if(mimetype.equalsIgnoreCase("application/pdf"))
                {
        			new RunPDFService(getActivity(), url).Run();
                }
                else
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        webView.getSettings().setDisplayZoomControls(false);
		
		// The stored content is read again on every call; a Type that matches none of the three
		// branches loads nothing.
		if(JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Detail.WebURL) == true)
		{
			if(lastURL == null)
				lastURL = JSONOperators.getString(BaseApplication.GetLastContent(), "Contents", "");
			
			webView.loadUrl(lastURL);
		}
		else if(JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Detail.WebCode) == true)
			webView.loadDataWithBaseURL(null, JSONOperators.getString(BaseApplication.GetLastContent(), "Contents", ""), "text/html", "UTF-8", null);
		else if(JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Detail.PDF) == true)
		{
			new RunPDFService(getActivity(), JSONOperators.getString(BaseApplication.GetLastContent(), "Contents", "")).Run();
		}
	}
	
    /**
     * Holds the activity and PDF URL for one conversion. pdfImageList is written in doInBackground
     * and read in onPostExecute; AsyncTask makes that write visible on the main thread.
     */
    private class RunPDFService
    {
    	Activity mActivity = null;
    	String mPdfUrl = "";
    	
    	private List<String> pdfImageList = null;
    	
    	private RunPDFService(Activity acitivity, String pdfUrl)
    	{
    		this.mActivity = acitivity;
    		this.mPdfUrl = pdfUrl;
    	}
    	
    	
    	@SuppressLint("NewApi")
    	private void Run()
    	{
			// Indeterminate and not cancelable; its cancel listener stops the running conversion
			// if the dialog is cancelled.
			progressDialog = ProgressDialog.show(mActivity, null, "Dosya Açılıyor", true, false, new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if(processPDFSrv != null)
						processPDFSrv.cancel(true);
				}
			});
			
			// The empty string argument is never read by doInBackground.
			processPDFSrv = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    	}
    	
    	private class requestTask extends AsyncTask<String, Void, Boolean>
	    {    		
	    	public requestTask() { }
	    	
	    	@Override
			protected Boolean doInBackground(String... args)
			{
	        	try
				{
					// A null list counts as failure; an empty list counts as success and shows a
					// page with no images.
					pdfImageList = new Services(mActivity).new Soap().executePdfToImage(mPdfUrl);

					return ((pdfImageList == null) ? false : true);
				}
				catch(Exception _ex) { _ex.printStackTrace(); return false; }
			}
	    	
	    	@Override
		    protected void onPostExecute(Boolean result)
			{
	    		// The dialog is closed on success and on failure alike.
	    		if(progressDialog != null && progressDialog.isShowing())
	    			progressDialog.dismiss();
	    		
	    		if(result == true)
	    		{
	    			// The same WebView gets new clients, replacing those from prepareWebView.
	    			// Later load errors then show a Toast instead of a dialog.
	    			final @SuppressWarnings("static-access") WebView pdfView = (WebView)layout.findViewById(R.id.webView);
	    			pdfView.setVisibility(View.VISIBLE);
	    			
	    			WebViewClient webClient = new WebViewClient()
	    	        {
	    		        @Override 
	    		        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
	    				{
	    					DialogOperators.ShowConfirm(getActivity(), "Görüntülemeye çalıştığınız içerik güvenli bağlantı içermiyor.\nLütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "Yenile", "Kapat", new Handler()
	    					{
	    		                @Override
	    		                public void dispatchMessage(Message msg)
	    		                {
	    		                    if(msg.what == 1)
	    		                    {
	    		    					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == false)
	    		    						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	    		    					
	    		                    	// A retry restores the original clients and reloads by
	    		                    	// Type; for PDF content that starts a new conversion.
	    		                    	prepareWebView();
	    		                    }
	    		                }
	    					});
	    					
	    					super.onReceivedSslError(view, handler, error);
	    				}

	    				@Override
	    		        public void onPageFinished(WebView view, String url)
	    		        {
							((ProgressBar)layout.findViewById(R.id.progressBar)).setIndeterminate(true);
							
	    					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == true)
	    						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
	    					
	    					view.getSettings().setLoadWithOverviewMode(true);
	    	            	view.getSettings().setUseWideViewPort(true);
	    		        }
	    				
	    		        @Override
	    		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    		        {   
	    		        	// Unlike prepareWebView's handler, this one leaves the view visible
	    		        	// with a blank page and cleared history.
	    		        	Toast.makeText(mActivity, "Bağlantı hatası.", Toast.LENGTH_SHORT).show();
	    					
	    					view.loadData("<html></html>", "text/html; charset=UTF-8", null);
	    		        	view.clearHistory();
	    		        }
	    	        };
	    	        
	    	    	WebChromeClient webChromeClient = new WebChromeClient()
	    	        {
	    		    	@Override
	    		        public void onProgressChanged(WebView view, int newProgress)
	    		        {
							((ProgressBar)layout.findViewById(R.id.progressBar)).setIndeterminate(false);
							((ProgressBar)layout.findViewById(R.id.progressBar)).setProgress(newProgress);
	    		        }
	    	    	};
	    			
	    			pdfView.getSettings().setJavaScriptEnabled(true);
	    			
	    	        pdfView.setWebViewClient(webClient);
	    	        pdfView.setWebChromeClient(webChromeClient);

	    	        pdfView.getSettings().setAppCacheEnabled(true);
	    	        pdfView.getSettings().setDisplayZoomControls(false);
	    	        pdfView.getSettings().setBuiltInZoomControls(true);
	    	        
	    	        // Show the server-rendered page images of the PDF one below the other
	    	        String tempHtml = "<html><body><center>";
	    	        // Each returned path is appended to the PDF service's folder and HTML-encoded,
	    	        // because it ends up inside a quoted src attribute.
	    	        for(String imageUrl : pdfImageList)
	    	        	tempHtml += "<img src=\"" + TextUtils.htmlEncode(com.zenneto.ford.services.ServiceEnpoints.PdfToImageService.replaceAll("/[^/]*$", "") + imageUrl) + "\"><br>";
	    	        tempHtml += "</center></body></html>";
	    	        
					// The bar is shown before loading; this client's onPageFinished hides it.
					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == false)
						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	    	        
	    	        pdfView.loadData(tempHtml, "text/html; charset=UTF-8", null);
	    	        pdfView.getSettings().setLoadWithOverviewMode(true);
	    	        pdfView.getSettings().setUseWideViewPort(true);
	    		}
	    		else
	    		{
					if(((ProgressBar)layout.findViewById(R.id.progressBar)).isShown() == true)
						((ProgressBar)layout.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
				    
					// Services.ErrorMessage is a static value from the service call. Null shows a
					// general error, and a status outside the three checked shows no message.
					if(Services.ErrorMessage == null)
						Toast.makeText(mActivity, "Uygulama hatası.", Toast.LENGTH_SHORT).show();
				    else if(Services.ErrorMessage == ServiceStatus.CantConnect)
						Toast.makeText(mActivity, "Bağlantı hatası.", Toast.LENGTH_SHORT).show();
				    else if(Services.ErrorMessage == ServiceStatus.InvalidResponse)
						Toast.makeText(mActivity, "Dosya okuma hatası.", Toast.LENGTH_SHORT).show();
					else if(Services.ErrorMessage == ServiceStatus.ServiceFail)
						Toast.makeText(mActivity, "Servis hatası.", Toast.LENGTH_SHORT).show();
	    		}
			}
	    }
    }
	
}
