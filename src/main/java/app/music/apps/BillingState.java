package app.music.apps;

import app.billing.BillingRepository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import e.o.c.h_2;

public final class BillingState {
    public final BillingRepository repository;
    public final LiveData<Boolean> premiumState;
    public final LiveData<Boolean> ownedState;

    public BillingState(Context context) {
        if (context == null) {
            h_2.a("context");
            throw null;
        }
        // The application context, not the given one, is passed to the repository.
        this.repository = BillingRepository.companion.getInstance(context.getApplicationContext());
        // The repository's bgColorMode backs premiumState, and its fgColorMode backs ownedState.
        this.premiumState = this.repository.bgColorMode;
        this.ownedState = this.repository.fgColorMode;
    }
}
