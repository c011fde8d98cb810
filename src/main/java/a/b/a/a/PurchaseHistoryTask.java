/*
 * Runs one acknowledgement request against the service held by the billing client. It writes the
 * package name, the purchase token and a bundle built from the request into a parcel, sends it
 * through the proxy and reads a bundle from the reply. An exception anywhere in that exchange is
 * wrapped in an AcknowledgeErrorTask; otherwise the response code and debug message read from the
 * reply go into an AcknowledgeSuccessTask. Either task is handed to billingClient.a instead of
 * being run here, and call always returns null.
 */
package a.b.a.a;

import android.os.Bundle;
import android.os.Parcel;

import java.util.concurrent.Callable;

/**
 * Sends a purchase acknowledgement to the billing service and
 * posts the outcome back through the billing client.
 */
public class PurchaseHistoryTask implements Callable<Object> {

    public final l billingClient;
    public final PurchaseData request;
    public final b listener;

    public PurchaseHistoryTask(l billingClient, PurchaseData request, b listener) {
        this.billingClient = billingClient;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Object call() {
        Bundle result;
        try {
            a.e.a.a.a.a.a_2 service = billingClient.h;
            String packageName = billingClient.e.getPackageName();
            String purchaseToken = request.getPurchaseToken();
            Bundle bundle = a.b.a.c.a_2.a(request, billingClient.b);
            // marshal the call directly through the service proxy
            a.e.a.a.a.a.e_2 proxy = (a.e.a.a.a.a.b) service;
            Parcel data = proxy.a();
            data.writeInt(9);
            data.writeString(packageName);
            data.writeString(purchaseToken);
            a.e.a.a.a.a.f_2.a(data, bundle);
            Parcel reply = proxy.a(902, data);
            result = a.e.a.a.a.a.f_2.a(reply, Bundle.CREATOR);
            reply.recycle();
        } catch (Exception ex) {
            // Returning here is required: result is unassigned on this path, so the parsing below
            // must not run.
            billingClient.a(new AcknowledgeErrorTask(this, ex));
            return null;
        }
        int responseCode = a.b.a.c.a_2.b(result, "BillingClient");
        String debugMessage = a.b.a.c.a_2.a(result, "BillingClient");
        billingClient.a(new AcknowledgeSuccessTask(this, responseCode, debugMessage));
        return null;
    }
}
