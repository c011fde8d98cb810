package a.b.a.a;

/**
 * Reports a fixed error result to the listener.
 */
public class ErrorNotifyTask implements Runnable {

    public final ResultListener listener;

    public ErrorNotifyTask(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports v.n with no list; the listener must be an r.
     */
    @Override
    public void run() {
        ((r) listener).a(v.n, null);
    }
}
