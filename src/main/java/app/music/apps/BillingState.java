/*
 * Collects two boolean LiveData streams from the shared BillingRepository instance, which is built
 * from the application context. premiumState follows getBgColorMode and ownedState follows
 * getFgColorMode.
 */
package app.music.apps;

import app.billing.BillingRepository;

import android.content.Context;

import androidx.lifecycle.LiveData;

public final class BillingState {
    public final BillingRepository repository;
    public final LiveData<Boolean> premiumState;
    public final LiveData<Boolean> ownedState;

    public BillingState(Context context) {
        this.repository = BillingRepository.Companion.getInstance(context.getApplicationContext());
        this.premiumState = this.repository.getBgColorMode();
        this.ownedState = this.repository.getFgColorMode();
    }
}
