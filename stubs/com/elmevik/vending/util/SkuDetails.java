/*
 * Billing stand-in: a store's details of an item. There is no store here, so none is ever made.
 */
package com.elmevik.vending.util;

public class SkuDetails {
    private String price;

    public String getPrice() {
        return price;
    }
}
