package a.b.a.a;

/**
 * Reports a fixed error result to the acknowledgement listener.
 */
public class NullResultTask implements Runnable {

    public final b listener;

    public NullResultTask(b listener) {
        this.listener = listener;
    }

    /**
     * Always reports v.n; the listener must be a q.
     */
    @Override
    public void run() {
        ((q) listener).a(v.n);
    }
}
