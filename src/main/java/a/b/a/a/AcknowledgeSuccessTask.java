package a.b.a.a;

/**
 * Builds the acknowledgement result from the response code and
 * debug message and hands it to the listener's callback.
 */
public class AcknowledgeSuccessTask implements Runnable {

    public final PurchaseHistoryTask owner;
    public final int responseCode;
    public final String debugMessage;

    public AcknowledgeSuccessTask(PurchaseHistoryTask owner, int responseCode, String debugMessage) {
        this.owner = owner;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        // Rebuilds the result from the code and message parsed in PurchaseHistoryTask and hands it
        // to the callback held by the owner's listener.
        u.b builder = u.a();
        builder.a = responseCode;
        builder.b = debugMessage;
        u result = builder.a();
        e.m.c_2 callback = ((q) owner.listener).a;
        e.f_2.a(result);
        callback.a(result);
    }
}
