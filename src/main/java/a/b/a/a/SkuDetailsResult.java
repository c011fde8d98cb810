/*
 * Pairs a billing result with a SKU detail list; equality, hash code and string form all derive
 * from those two fields, and either field may be null.
 */
package a.b.a.a;

import java.util.List;

/**
 * Holds a billing result together with the list of SKU details.
 */
public final class SkuDetailsResult {
  public final u billingResult;
  public final List<y> skuDetailsList;

  public SkuDetailsResult(u billingResult, List<? extends y> skuDetailsList) {
    super();
    this.billingResult = billingResult;
    // The unchecked cast only narrows the static type; the caller's list reference is stored as
    // given.
    this.skuDetailsList = (List<y>) skuDetailsList;
  }

  @Override
public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof SkuDetailsResult) {
        SkuDetailsResult other = (SkuDetailsResult)o;
        if (e.o.c.h_2.a(this.billingResult, other.billingResult) && e.o.c.h_2.a(this.skuDetailsList, other.skuDetailsList)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
public final int hashCode() {
    int listHash = 0;
    u result = this.billingResult;
    int hash;
    if (result != null) {
      hash = result.hashCode();
    } else {
      hash = 0;
    }

    // Example: a null result and a list hashing to 7 give 0 * 31 + 7 = 7, because null fields
    // count as 0.
    hash *= 31;
    List list = this.skuDetailsList;
    if (list != null) {
      listHash = list.hashCode();
    }

    return hash + listHash;
  }

  @Override
public final String toString() {
    return "SkuDetailsResult(billingResult=" + this.billingResult + ", skuDetailsList=" + this.skuDetailsList + ")";
  }
}
