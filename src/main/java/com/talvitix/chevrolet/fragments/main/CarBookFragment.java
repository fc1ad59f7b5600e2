/*
 * Shows a web page in a WebView, with the URL and header title taken from the fragment arguments
 * "url" and "title". initViews turns on JavaScript and wide-viewport overview scaling, then
 * installs a WebViewClient and loads the URL. The client shows the progress bar while a page loads
 * and hides it when the page finishes or fails. The back button pops the fragment back stack.
 */
package com.talvitix.chevrolet.fragments.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

public class CarBookFragment extends BaseFragment {
	
	RelativeLayout backButton;
	TextView titleTextView;
	WebView carBookWebView;
	String mUrl;
	String mTitle;
	ProgressBar mCarBookProgressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.car_guide, container, false);
		mUrl = getArguments().getString("url");
		mTitle = getArguments().getString("title");
		// Pops the back stack directly rather than relying on back(), which returns false.
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(mTitle);
		carBookWebView = (WebView) findViewById(R.id.carBookWebView);
		mCarBookProgressBar = (ProgressBar) findViewById(R.id.carBookProgressBar);
		initViews();
		return rootView;
	}

	@Override
	public void setHeaderTitle(String title) {
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
		data.getDefaultCar();
		carBookWebView.getSettings().setJavaScriptEnabled(true);
		// Overview mode with a wide viewport zooms pages out so they fit the screen width.
		carBookWebView.getSettings().setLoadWithOverviewMode(true);
		carBookWebView.getSettings().setUseWideViewPort(true);
		carBookWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mCarBookProgressBar.setVisibility(View.VISIBLE);
				// bringToFront keeps the spinner drawn above the WebView while the page loads.
				mCarBookProgressBar.bringToFront();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mCarBookProgressBar.setVisibility(View.GONE);
				// The title text colour changes only once a page has finished loading.
				titleTextView.setTextColor(getResources().getColor(R.color.white2));
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The spinner is also hidden on a load error, so it does not stay visible.
				mCarBookProgressBar.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Loading starts only after the client is set, so the first page's start and finish events
		// reach it.
		carBookWebView.loadUrl(mUrl);
	}

	@Override
	public boolean back() {
		return false;
	}
}
