/*
 * Wraps a broadcast receiver that, for each intent it receives, pulls a response result from the
 * intent and a purchase list from its extras and hands both to the listener. The listener is cast
 * to BillingRepository, so any other listener type passed to the constructor fails at runtime on
 * the first broadcast.
 */
package a.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing.BillingRepository;

import java.util.List;

public class BroadcastManager {

    public final Context context;
    public final BillingReceiver receiver;

    public x getListener() {
        return receiver.listener;
    }

    public BroadcastManager(Context context, x listener) {
        this.context = context;
        this.receiver = new BillingReceiver(listener);
    }

    public class BillingReceiver extends BroadcastReceiver {
        public boolean registered;
        public final x listener;

        public BillingReceiver(x listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            u responseResult = a.b.a.c.a_2.a(intent, "BillingBroadcastManager");
            List<w> purchasesList = a.b.a.c.a_2.a(intent.getExtras());
            ((BillingRepository) listener).a(responseResult, purchasesList);
        }
    }


}
