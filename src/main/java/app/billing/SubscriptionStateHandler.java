/*
 * On each call, sets target to true only when both the client's background and foreground color
 * mode values equal true. The argument is unboxed, but its value is otherwise ignored.
 */
package app.billing;

import androidx.lifecycle.MediatorLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubscriptionStateHandler extends Lambda implements Function1 {
    public final MediatorLiveData target;
    public final BillingRepository client;

    public SubscriptionStateHandler(MediatorLiveData target, BillingRepository client) {
        super(1);
        this.target = target;
        this.client = client;
    }

    @Override
    public Object invoke(Object object) {
        ((Boolean) object).booleanValue();
        // areEqual treats a null or unset mode value as not true, which gives false.
        this.target.setValue(Boolean.valueOf(Intrinsics.areEqual(this.client.getBgColorMode().getValue(), (Object) true) && Intrinsics.areEqual(this.client.getFgColorMode().getValue(), (Object) true)));
        return Unit.INSTANCE;
    }
}
