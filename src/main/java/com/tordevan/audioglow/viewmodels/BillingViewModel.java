/*
 * The view model exposes the billing repository's LiveData. Each stream is read once in the
 * constructor and kept in final fields, some under two names. The view model also forwards buy,
 * purchase and retry calls to the same repository.
 */
package com.tordevan.audioglow.viewmodels;

import com.android.billingclient.api.SkuDetails;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.billing.BillingRepository;

import java.util.List;

/**
 * All LiveData here are the repository's own objects, taken once. titleData (showEvent) is toast,
 * proData (packALiveData) is bgColorMode, premiumData (packBLiveData) is fgColorMode, and ownedData
 * is colorModeSet.
 */
public final class BillingViewModel extends AndroidViewModel {
    public final LiveData<Boolean> ownedData;
    /**
     * Both names in each pair point to the same LiveData object, so observing either one gives
     * identical updates.
     */
    public final LiveData<Boolean> premiumData, packBLiveData;
    public final LiveData<Boolean> proData, packALiveData;
    public final BillingRepository repository;
    public final LiveData<List<SkuDetails>> skuData;
    public final LiveData<String> titleData, showEvent;

    public BillingViewModel(Application application) {
        super(application);
            // The application context is used so the repository does not hold the activity.
            this.repository = BillingRepository.Companion.getInstance(application.getApplicationContext());
            this.showEvent = this.titleData = this.repository.getToast();
            this.packALiveData = this.proData = this.repository.getBgColorMode();
            this.packBLiveData = this.premiumData = this.repository.getFgColorMode();
            this.ownedData = this.repository.getColorModeSet();
            this.skuData = this.repository.getSkuDetails();
    }

    public final LiveData<Boolean> getOwnedData() {
        return this.ownedData;
    }

    public final LiveData<String> getTitleData() {
        return this.titleData;
    }

    public final LiveData<List<SkuDetails>> getSkuData() {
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

    /**
     * The two buy methods differ only in the product id string they pass.
     */
    public final void buyVisualizations() {
        this.repository.disburseSku("com.tordevan.audioglow.visualizationspackb");
    }

    public final void purchase(Activity activity, SkuDetails skuDetails) {
            // The activity hosts the purchase flow; the SkuDetails can come from skuData.
            this.repository.launchBillingFlow(activity, skuDetails);
    }

    /**
     * This only asks the repository to retry its connection. The exposed LiveData objects stay the
     * same.
     */
    public final void refresh() {
        this.repository.retryConnection();
    }
}
