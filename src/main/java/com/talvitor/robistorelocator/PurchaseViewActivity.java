/*
 * Shows an intro screen whose purchase button loads a purchase page in a WebView, then reads the
 * outcome from the URL of each page that finishes loading. onCreate draws a SecureRandom number
 * and appends it to the purchase URL. When a finished page's URL contains "success", its first two
 * query values must be "yes" and that same number for a completion toast. The other recognised
 * outcomes and any parse error show a failure toast, and every reported outcome closes the
 * activity.
 */
package com.talvitor.robistorelocator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

public class PurchaseViewActivity extends Activity {
	
	WebView wView;
	TextView p_title;
	TextView p_txt;
	
	ImageView colorLine;
	ImageView homeButt;
	
	RelativeLayout pButton;
	RelativeLayout purchase_full_view;
	
	SmoothProgressBar smoothBar;
	
	/**
	 * Static, so it is shared by all instances and each onCreate overwrites it; the result check
	 * compares against whichever value was drawn last.
	 */
	static int mainRandomNumber;
	String url;
	String wUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_view_activity);
		url = getString(R.string.purchaseURL);
		
		homeButt = (ImageView) findViewById(R.id.purchaseHomeButton);
		colorLine = (ImageView) findViewById(R.id.pv_color_image);
		smoothBar = (SmoothProgressBar) findViewById(R.id.pv_smoothProgressBar);
		smoothBar.setVisibility(View.GONE);
		
		p_title = (TextView) findViewById(R.id.p_view_title);
		p_txt = (TextView) findViewById(R.id.p_view_txt);
		
		Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "Axiata Book.ttf");
        p_title.setTypeface(tf, Typeface.BOLD);
        
        pButton = (RelativeLayout) findViewById(R.id.purchase_btn);
        purchase_full_view = (RelativeLayout) findViewById(R.id.purchase_layout_ful);
        wView = (WebView) findViewById(R.id.purchase_web_view);
        
        Random sRanGen = new SecureRandom();
        // The value lies from 0 to 966666665 inclusive and is appended with no separator, so the
        // purchaseURL string must already end where the value belongs.
        mainRandomNumber = sRanGen.nextInt(966666666);
        
        wUrl = url + mainRandomNumber;
        
        wView.clearCache(true);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
		    	super.onProgressChanged(view, progress);
		    }
		});
		
		wView.setWebViewClient(new WebViewClient() {
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Links load inside this same WebView rather than an outside browser, so every
		        // redirect of the purchase flow still reaches onPageFinished below.
		        view.loadUrl(url);
		        return true;
		    }
		    
		    @Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        handler.cancel(); // Refuse pages with certificate errors
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	// The animated bar takes the place of the colour line while a page loads, and
		    	// onPageFinished swaps them back.
		    	colorLine.setVisibility(View.GONE);
		    	smoothBar.setVisibility(View.VISIBLE);
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url){
		    	smoothBar.setVisibility(View.GONE);
		    	colorLine.setVisibility(View.VISIBLE);
		    	
		    	try{
		    	// "success" is tested before "fail" and "cancle", so a URL containing more than
		    	// one of these takes the success branch; a URL with none of them leaves the
		    	// activity open.
		    	if(url.contains("success")){
		    		// Skip the base URL; the next two parameters carry the random number and the status
		    		StringTokenizer tokens = new StringTokenizer(url, "?&");
		    		tokens.nextToken();
		    		String firstToken = tokens.nextToken();
		    		String secondToken = tokens.nextToken();
		    		
		    		// For a URL shaped like base?r=4821&s=YES the tokens are base, r=4821 and
		    		// s=YES, so ranNumber is 4821 and transStatus is YES, which passes only if
		    		// 4821 equals mainRandomNumber.
		    		String ranNumber = firstToken.substring(firstToken.indexOf("=")+1,firstToken.length());
		    		String transStatus = secondToken.substring(secondToken.indexOf("=")+1,secondToken.length());
		    		
		    		if ((transStatus.equalsIgnoreCase("yes")) && (Integer.parseInt(ranNumber) == mainRandomNumber) ){
		    			Toast.makeText(PurchaseViewActivity.this, "Transaction Completed", Toast.LENGTH_SHORT).show();
			    		finish();		    			
		    		}
		    		else{
		    			Toast.makeText(PurchaseViewActivity.this, "Transaction Failed", Toast.LENGTH_SHORT).show();
			    		finish();
		    		}
		    	}
		    	else if(url.contains("fail")){
		    		Toast.makeText(PurchaseViewActivity.this, "Transaction Failed", Toast.LENGTH_SHORT).show();
		    		finish();
		    	}
		    	else if(url.contains("cancle")){
		    		Toast.makeText(PurchaseViewActivity.this, "Transaction Failed", Toast.LENGTH_SHORT).show();
		    		finish();
		    	}
		    	
		    	}
		    	
		    	catch(Exception e){
			    		// Missing tokens (NoSuchElementException) or a non-numeric number
			    		// (NumberFormatException) land here and are reported as a failure.
			    		Toast.makeText(PurchaseViewActivity.this, "Transaction Failed", Toast.LENGTH_SHORT).show();
			    		finish();		    		
		    	}
		    }
		});
		
		homeButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        pButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Nothing loads until this press, which swaps the intro layout out for the
				// WebView.
				purchase_full_view.setVisibility(View.GONE);
				wView.setVisibility(View.VISIBLE);	
				wView.loadUrl(wUrl);
			}
		});		
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and closes the activity only when no
		// earlier page remains.
		if(wView.canGoBack()){
			wView.goBack();
		}
		else{
			finish();
		}
	}
}
