/*
 * Billing stand-in: one purchase of an account, named by its SKU.
 */
package com.elmevik.vending.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase " + sku;
    }
}
