package a.b.a.a;

/**
 * Delivers the result of a query task to its listener.
 */
public class PurchaseResponseTask implements Runnable {

    public final PurchaseQueryTask owner;
    public final y.a_2 result;

    public PurchaseResponseTask(PurchaseQueryTask owner, y.a_2 result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * Builds a result from the query's fields b and c and passes it, with field a, to the owner's
     * listener, which must be an r.
     */
    @Override
    public void run() {
        u.b builder = u.a();
        builder.a = result.b;
        builder.b = result.c;
        ((r) owner.listener).a(builder.a(), result.a);
    }
}
