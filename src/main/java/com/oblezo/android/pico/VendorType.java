package com.oblezo.android.pico;

/**
 * The vendor kinds that FeatureFlags.getVendorType tells apart by the vendor_name resource.
 */
public final class VendorType {
	public static final int DEFAULT = 0;
	public static final int ALTERNATE = 1;
	public static final int CARRIER = 2;
}
