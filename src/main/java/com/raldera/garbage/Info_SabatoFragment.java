/*
 * Shows a web page whose address is read from a preference, or a no-info panel when there is no
 * network. With a network, the loading panel stays up until the WebViewClient reports a finished
 * page, then the web view is shown. A load error replaces the page with a fallback no-info
 * address, whose own finish hides the loading panel. The preference key comes from PageUrlKey().
 */
package com.raldera.garbage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Info_SabatoFragment extends Fragment
{
	private WebView mWebview;
	private View loadingPanel;
	private View noinfoPanel;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
        View rootView = inflater.inflate(
                R.layout.fragment_info_news, container, false);
        
        // -- SET LOADING PANEL
        loadingPanel = rootView.findViewById(R.id.loadingPanel);
        noinfoPanel  = rootView.findViewById(R.id.noinfoPanel);

        mWebview = (WebView) rootView.findViewById(R.id.info_webview);

        // Offline, the page is never requested: only the no-info panel shows.
        if (!ZoNet.isNetworkAvailable(getActivity())) 
        {
        	mWebview.setVisibility(View.GONE);
        	loadingPanel.setVisibility(View.GONE);
        	noinfoPanel.setVisibility(View.VISIBLE);
        } 
        else 
        {

            loadingPanel.setVisibility(View.VISIBLE);
            
        	// Wide viewport plus overview mode scales the page down to fit the screen width.
        	WebSettings webSettings = mWebview.getSettings();
        	webSettings.setUseWideViewPort(true);
        	webSettings.setLoadWithOverviewMode(true);
        	
        	mWebview.setWebViewClient(new WebViewClient() 
        	{
        		@Override
        		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
        		{
        			// Loading the fallback address triggers onPageFinished in turn, so the loading
        			// panel is cleared even when the first page fails.
        			mWebview.loadUrl(Info_SabatoFragment.this.getResources().getString(R.string.home_tab_url_noinfo_url));
        		}
        		
        		@Override
        		public void onPageFinished(WebView view, String url) 
        		{
        			// Runs for every finished load, including the fallback page, so the web view
        			// is revealed in either case.
        			noinfoPanel.setVisibility(View.GONE);
        			loadingPanel.setVisibility(View.GONE);
        			mWebview.setVisibility(View.VISIBLE);
        			super.onPageFinished(view, url);
        		}
        	});        	
        	mWebview.loadUrl(ZoAppPreferences.getString(PageUrlKey(), getContext()));
        	mWebview.requestFocus();
        	
        }
        	        
        return rootView;
        
    }		
	
	/**
	 * The preference holding this page's address; the other web info pages give their own.
	 */
	String PageUrlKey()
	{
		return "usr_home_sabeco_page_url";
	}
}
