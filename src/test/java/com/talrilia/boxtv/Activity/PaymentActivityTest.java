/*
 * Drives the payment screen against the stub server. Left as the stub serves it, the billing
 * answer ends in the not-completed alert. With a handler that reports paid, the screen finishes
 * and starts the settings screen.
 */
package com.talrilia.boxtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.talrilia.boxtv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;

public class PaymentActivityTest extends StubServerTest {

    @Test
    public void unpaidPaymentAlerts() throws Exception {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertEquals("MAC Address: " + NetworkUtility.getMacAddresses(activity)[0],
                ((TextView) activity.findViewById(R.id.tvpaymentmacaddress)).getText().toString());
        activity.findViewById(R.id.btnpaymentpay).performClick();
        waitFor(() -> !dialogText().isEmpty());
        // The title part is empty, so dialogText reads as a bare bar followed by the message.
        assertEquals("|Payment not completed", dialogText());
    }

    @Test
    public void paidPaymentRestartsStartScreen() throws Exception {
        // a billing service that has taken the payment: the tests' own, never the stub's
        stub.server.removeContext("/iptv/payment.php");
        // The replacement handler answers every request with a 200 and the object
        // {"status":"paid"}, the only reply that leads on.
        stub.server.createContext("/iptv/payment.php", ex -> {
            byte[] body = "{\"status\":\"paid\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        activity.findViewById(R.id.btnpaymentpay).performClick();
        // finish runs inside SuccessResponse, so isFinishing turning true shows the answer arrived
        // and was read as paid.
        waitFor(() -> activity.isFinishing());
        assertEquals(ServerPortalSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
