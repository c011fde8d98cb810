package a.b.a.a;

/**
 * Holds the purchase token of a purchase to acknowledge.
 */
public final class PurchaseData {
  public String developerPayload;
  public String purchaseToken;

  public PurchaseData() {
  }

  /**
   * Read by PurchaseHistoryTask when it writes the acknowledgement call.
   */
  public final String getPurchaseToken() {
    return purchaseToken;
  }
}
