/*
 * Fetches a result for the SKU type and list through billingClient.a, wraps it in a
 * PurchaseResponseTask and passes that task to billingClient.a. The listener is told only when
 * that task runs, and call always returns null.
 */
package a.b.a.a;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of a query Call for sku data
 */
public class PurchaseQueryTask implements Callable<Object> {

    public final l billingClient;
    public final ResultListener listener;
    public final String skuType;
    public final List skuList;

    public PurchaseQueryTask(l billingClient, String skuType, List skuList, ResultListener listener) {
        this.billingClient = billingClient;
        this.skuType = skuType;
        this.skuList = skuList;
        this.listener = listener;
    }

    @Override
    public Object call() {
        y.a_2 result = billingClient.a(skuType, skuList);
        billingClient.a(new PurchaseResponseTask(this, result));
        return null;
    }

}
