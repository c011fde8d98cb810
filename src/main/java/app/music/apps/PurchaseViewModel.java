package app.music.apps;

import a.b.a.a.y;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;

import app.billing.BillingRepository;

import e.o.c.h_2;

import java.util.List;

/**
 * All LiveData here are the repository's own objects, taken once. titleData is toast, proData is
 * bgColorMode, premiumData is fgColorMode, and ownedData is colorModeSet.
 */
public final class PurchaseViewModel extends d.m.a_2 {
    public final LiveData<Boolean> ownedData;
    public final LiveData<Boolean> premiumData;
    public final LiveData<Boolean> proData;
    public final BillingRepository repository;
    public final LiveData<List<y>> skuData;
    public final LiveData<String> titleData;

    public PurchaseViewModel(Application application) {
        super(application);
        // The null check follows super, which Java requires first, so super also receives a null
        // application.
        if (application != null) {
            this.repository = BillingRepository.companion.getInstance(application.getApplicationContext());
            this.titleData = this.repository.toast;
            this.proData = this.repository.bgColorMode;
            this.premiumData = this.repository.fgColorMode;
            this.ownedData = this.repository.colorModeSet;
            this.skuData = this.repository.skuDetails;
            return;
        }
        h_2.a("application");
        throw null;
    }

    public final LiveData<Boolean> getOwnedData() {
        return this.ownedData;
    }

    public final LiveData<String> getTitleData() {
        return this.titleData;
    }

    public final LiveData<List<y>> getSkuData() {
        return this.skuData;
    }

    public final LiveData<Boolean> getProData() {
        return this.proData;
    }

    public final LiveData<Boolean> getPremiumData() {
        return this.premiumData;
    }

    public final void buyStrings() {
        this.repository.disburseSku("com.tordevan.audioglow.strings_visualization");
    }

    public final void buyVisualizations() {
        this.repository.disburseSku("com.tordevan.audioglow.visualizationspackb");
    }

    /**
     * Both arguments are checked, activity first, before the billing flow is launched.
     */
    public final void purchase(Activity activity, y skuDetails) {
        if (activity == null) {
            h_2.a("activity");
            throw null;
        } else if (skuDetails != null) {
            this.repository.launchBillingFlow(activity, skuDetails);
        } else {
            h_2.a("skuDetails");
            throw null;
        }
    }

    /**
     * This only asks the repository to retry its connection. The exposed LiveData objects stay the
     * same.
     */
    public final void refresh() {
        this.repository.retryConnection();
    }
}
