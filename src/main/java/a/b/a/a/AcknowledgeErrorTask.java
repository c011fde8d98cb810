package a.b.a.a;

/**
 * Logs a failed acknowledgement and reports an error result to the listener.
 */
public class AcknowledgeErrorTask implements Runnable {

    public final PurchaseHistoryTask owner;
    public final Exception exception;

    public AcknowledgeErrorTask(PurchaseHistoryTask owner, Exception exception) {
        this.owner = owner;
        this.exception = exception;
    }

    /**
     * Logs the exception, then reports v.m; the owner's listener must be a q.
     */
    @Override
    public void run() {
        a.b.a.c.a_2.b("BillingClient", "Error acknowledge purchase; ex: " + exception);
        ((q) owner.listener).a(v.m);
    }
}
