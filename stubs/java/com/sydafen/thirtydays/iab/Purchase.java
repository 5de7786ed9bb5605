package com.sydafen.thirtydays.iab;

/**
 * Part of the stand-in for Google Play in-app billing: the item a purchase was for.
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
