/*
 * Loads the questions-and-answers web page into a WebView with JavaScript enabled and shows a
 * progress bar while a page is loading. onCreateView inflates the layout, makes the back button
 * pop the back stack, looks up the WebView and the progress bar, and then calls initViews, which
 * uses both of them.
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

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Shows the questions and answers page (Constants.Q_AND_ANSWER) in a WebView.
 */
public class QaAFragment extends BaseFragment {

    RelativeLayout backButton;
    WebView qaWebView;
    ProgressBar mQaProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qa, container, false);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        qaWebView = (WebView) findViewById(R.id.qaWebView);
        mQaProgressBar = (ProgressBar) findViewById(R.id.qaProgressBar);
        // initViews has to run after both views are looked up, because the WebViewClient callbacks
        // and loadUrl use them.
        initViews();
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        qaWebView.getSettings().setJavaScriptEnabled(true);
        // The client's three callbacks drive the progress bar. It is shown when a page starts and
        // hidden when the page finishes or an error is reported, so a failed load does not leave
        // the spinner visible.
        qaWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mQaProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mQaProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mQaProgressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // The load starts only after the client is set, so the first onPageStarted already reaches
        // it and shows the bar.
        qaWebView.loadUrl(Constants.Q_AND_ANSWER);
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
