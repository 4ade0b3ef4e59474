/*
 * Shows the device's first hardware address and, on the pay button, posts it as the form field mac
 * to the billing endpoint. The answer comes back through the IJSONParseListener callbacks. Only a
 * JSON object whose status is paid, in any letter case, reopens the start screen and closes this
 * one. Any other object, an array, plain text or a network error ends in an alert.
 */
package com.talrilia.boxtv.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrilia.boxtv.Activity.NetworkOperation.IJSONParseListener;
import com.talrilia.boxtv.Activity.NetworkOperation.JSONRequestResponse;
import com.talrilia.boxtv.Activity.NetworkOperation.MyVolley;
import com.talrilia.boxtv.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buys the 1-year subscription for this device's MAC address through the billing service.
 */
public class PaymentActivity extends Activity implements IJSONParseListener {

    /**
     * Request code passed with the call and handed back to each callback; none of them read it.
     */
    final int PAYMENT = 1404;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        ((TextView) findViewById(R.id.tvpaymentmacaddress)).setText("MAC Address: " + NetworkUtility.getMacAddresses(this)[0]);
        findViewById(R.id.btnpaymentpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONRequestResponse mResponse = new JSONRequestResponse(PaymentActivity.this);
                Bundle parms = new Bundle();
                parms.putString("mac", NetworkUtility.getMacAddresses(PaymentActivity.this)[0]);
                // The shared queue must exist before getResponse adds to it; init does nothing
                // when it already does.
                MyVolley.init(PaymentActivity.this);
                mResponse.getResponse(1, "http://appserver.example/iptv/payment.php", PAYMENT, PaymentActivity.this, parms, false);
            }
        });
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        if (response.optString("status").equalsIgnoreCase("paid")) {
            // The start screen checks the licence again.
            startActivity(new Intent(this, ServerPortalSettingsActivity.class));
            // Finishing keeps the payment screen from staying open behind the start screen.
            finish();
        } else {
            Utils.ShowErrorAlert(this, "Payment not completed");
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        Utils.ShowErrorAlert(this, "Payment not completed");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        Utils.ShowErrorAlert(this, "Payment not completed");
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        Utils.ShowErrorAlert(this, "Payment failed");
    }
}
