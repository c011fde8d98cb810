/*
 * Resumes a stored coroutine continuation with the result passed to a, at most once. The first
 * call sets resumed and resumes; later calls only log a message.
 */
package app.billing;

import a.b.a.a.s;
import a.b.a.a.u;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class BillingSetupCallback implements s {
    public boolean resumed;
    public final BillingManager listener;
    public final Continuation continuation;

    public BillingSetupCallback(Continuation continuation, BillingManager listener, a.b.a.a.d_2 billingClient) {
        this.continuation = continuation;
        this.listener = listener;
    }

    public void a(u result) {
        Object[] emptyArguments;
        Object[] emptyArguments2;
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (!this.resumed) {
            // The flag is set before resuming, so even a call made during resumeWith counts as a
            // repeat. An IllegalStateException from resumeWith is logged rather than thrown.
            this.resumed = true;
            try {
                this.continuation.resumeWith(result);
            } catch (IllegalStateException exception) {
                emptyArguments = new Object[0];
                h.a.a_2.d.a(exception, "Could not resume coroutine in onBillingSetupFinished", emptyArguments);
            }
        } else {
            emptyArguments2 = new Object[0];
            h.a.a_2.d.b("onBillingSetupFinished called more than once.", emptyArguments2);
        }
    }
}
