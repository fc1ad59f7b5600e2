package com.talvitix.chevrolet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;

/**
 * Stand-in for the chat service. The code names no chat service, so no chat is held here: the
 * screen opens with the drawer's callReason extra (the service or sales label), shows it with a
 * note that chat is not available, and lets the user go back.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        String callReason = getIntent().getStringExtra("callReason");

        TextView reasonTextView = (TextView) findViewById(R.id.reasonTextView);
        reasonTextView.setText(getString(R.string.chat_with, callReason));

        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
