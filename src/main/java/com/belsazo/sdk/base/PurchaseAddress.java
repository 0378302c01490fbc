/*
 * Holds five address strings in one shared object that getInstance creates on its first call;
 * callers store each with its setter and read it back with the matching getter, and any address
 * never set reads back as null.
 */
package com.belsazo.sdk.base;

import java.io.Serializable;

public class PurchaseAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private static PurchaseAddress instance;

    private String sBagAddress;

    private String sBoltAddress;

    private String sShineAddress;

    private String sLightAddress;

    private String sWatchAddress;

    /**
     * Creates the object on the first call only, so every caller that goes through here reads and
     * writes the same five fields.
     */
    public static PurchaseAddress getInstance() {
        if (instance == null) {
            instance = new PurchaseAddress();
        }
        return instance;
    }

    public String getBagAddress() {
        return sBagAddress;
    }

    public void setBagAddress(String address) {
        this.sBagAddress = address;
    }

    public String getBoltAddress() {
        return sBoltAddress;
    }

    public void setBoltAddress(String address) {
        this.sBoltAddress = address;
    }

    public String getShineAddress() {
        return sShineAddress;
    }

    public void setShineAddress(String address) {
        this.sShineAddress = address;
    }

    public String getLightAddress() {
        return sLightAddress;
    }

    public void setLightAddress(String address) {
        this.sLightAddress = address;
    }

    public String getWatchAddress() {
        return sWatchAddress;
    }

    public void setWatchAddress(String address) {
        this.sWatchAddress = address;
    }

}
