package com.talvitix.chevrolet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;

/**
 * Stand-in for the payment screen. Billing is not rebuilt here: the screen shows the item it was
 * started with (name, description and price extras) and always answers unpaid, RESULT_CANCELED,
 * with nothing charged.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // Unpaid until told otherwise, and nothing here tells otherwise, also when the user
        // leaves with Back.
        setResult(RESULT_CANCELED);

        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setText(getIntent().getStringExtra("name"));

        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(getIntent().getStringExtra("description"));

        // The callers put the price as a float.
        TextView priceTextView = (TextView) findViewById(R.id.priceTextView);
        priceTextView.setText(getString(R.string.payment_price, getIntent().getFloatExtra("price", 0)));

        RelativeLayout closeRelativeLayout = (RelativeLayout) findViewById(R.id.closeRelativeLayout);
        closeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
