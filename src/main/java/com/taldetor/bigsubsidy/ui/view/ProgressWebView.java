/*
 * Extends WebView with a thin horizontal progress bar that follows page loading and stays at the
 * top of the visible area while the page scrolls.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.taldetor.bigsubsidy.util.DateUtils;

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;
	
    public ProgressWebView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
    	// Full width, 4 dp tall converted to pixels, and placed at 0,0 through WebView's
    	// absolute-layout params.
    	progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DateUtils.dpToPx(context, 4), 0,0));
    	addView(progressBar);
    	setWebChromeClient(new ProgressChromeClient());
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	// Children of a WebView scroll with its content, so moving the bar to the new scroll
    	// offset keeps it pinned to the visible top edge.
    	AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
    	lp.x = l;
    	lp.y = t;
    	progressBar.setLayoutParams(lp);
    	super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public class ProgressChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// A value of 100 hides the bar; any lower value shows it again if an earlier load hid
        	// it.
        	if(newProgress==100){
        		progressBar.setVisibility(GONE);
        	}else{
        		if(progressBar.getVisibility()==GONE){
        		    progressBar.setVisibility(VISIBLE);
        		}
        		progressBar.setProgress(newProgress);
        	}
        	super.onProgressChanged(view, newProgress);
        }
    }
}
