/*
 * Holds product listings and purchases in two maps, each keyed by SKU, so adding a second entry
 * for the same SKU replaces the first. Lookups return null for an unknown SKU. The list getters
 * return fresh ArrayList copies, so callers can change those lists without touching the maps.
 */
package kr.co.torsafen.gifcook.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	
	Map mSkuMap = new HashMap();
	Map mPurchaseMap = new HashMap();
	
	Inventory() {}
	
	List getPurchaseKeys() {
		return new ArrayList( mPurchaseMap.keySet() );
	}
	
	/** Returns the listing details for an in-app product. */
	public SkuDetails getSkuDetails(String sku) {
		return (SkuDetails) mSkuMap.get(sku);
	}
	
	/** Returns all the purchases made. */
	List getPurchases() {
		return new ArrayList( mPurchaseMap.values() );
	}
	
	/** Returns the purchase information for a given product. */
	public Purchase getPurchase(String sku) {
		return (Purchase) mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}
	public boolean hasSkuDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}
	public void removePurchase(String sku) {
		if (mPurchaseMap.containsKey(sku)) {
			mPurchaseMap.remove(sku);
		}
	}
	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
	void addSkuDetails(SkuDetails sku) {
		mSkuMap.put(sku.getProductId(), sku);
	}
	List getPurchaseSkusByType(String type) {
		List sks = new ArrayList();
		for(Purchase p : (Collection<Purchase>) mPurchaseMap.values()) {
			// Each purchase's item type is compared by equals, so matching is exact and a null
			// type argument matches nothing.
			if (p.getItemType().equals(type)) sks.add( p.getSku() );
		}
		return sks;
	};

}
