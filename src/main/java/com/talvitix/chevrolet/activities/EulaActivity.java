/*
 * Shows the EULA page in a WebView, with accept and cancel controls. Accept sends
 * updateEula(false) to the server and moves on to NewAccountActivity. Cancel only reveals a
 * confirmation popup. In that popup, disconnect sends updateEula(true) and closes the activity,
 * while cancel hides the popup again. Server replies are ignored in every case, so navigation
 * never waits for them.
 */
package com.talvitix.chevrolet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;

public class EulaActivity extends AppCompatActivity {

    Context mContext;
    RelativeLayout mSubmitRelativeLayout;
    RelativeLayout cancelPopupRelativeLayout;
    RelativeLayout mCancelRelativeLayout;
    TextView disconnectTextView;
    TextView cancelTextView;

    private static final int READ_PHONE_STATE_REQUEST = 10;
    private static final int READ_PHONE_STATE_SMS_REQUEST = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eula);
        DialogHelper.init(this);

        mContext = this;

        // Accepting fires the server update and navigates at once, without waiting for the reply.
        mSubmitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
        mSubmitRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateEula(false);
                launchNextActivity();
            }
        });

        // Its visibility is toggled by the cancel button (show) and the popup's cancel text
        // (hide).
        cancelPopupRelativeLayout = (RelativeLayout) findViewById(R.id.cancelPopupRelativeLayout);

        mCancelRelativeLayout = (RelativeLayout) findViewById(R.id.cancelRelativeLayout);
        mCancelRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopupRelativeLayout.setVisibility(View.VISIBLE);
            }
        });

        disconnectTextView = (TextView) findViewById(R.id.disconnectTextView);
        disconnectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining is reported and the activity closes; nothing is stored locally.
                UpdateEula(true);
                finish();
            }
        });

        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopupRelativeLayout.setVisibility(View.GONE);
            }
        });

        WebView webView = (WebView) findViewById(R.id.eulaWebView);
        String url = "http://app-backend.example/content/eula.html";
        webView.loadUrl(url);
    }

    /**
     * The empty callback drops both the status code and any error, so a failed update goes
     * unnoticed here.
     */
    private void UpdateEula(boolean value) {

        ServerManager.getInstance().updateEula(value, new HttpCallback() {
            @Override
            public void callback(int statusCode, String message, String data) {

            }
        });
    }


    private void launchNextActivity() {

        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        Intent intent = new Intent(getBaseContext(), NewAccountActivity.class);
        // Calling finish right after starting the next screen removes the EULA from the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }


}
