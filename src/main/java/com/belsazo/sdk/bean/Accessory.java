/*
 * Holds one accessory's id, drawable id, name and description in public fields that the
 * constructor sets once.
 */
package com.belsazo.sdk.bean;

public class Accessory {

    /**
     * Five consecutive integer codes, numbered 0 to 4.
     */
    public static final int PRODUCT_GEEKERY_BOLT = 0;
    public static final int PRODUCT_GEEKERY_SHINE = 1;
    public static final int PRODUCT_GEEKERY_BAG = 2;
    public static final int PRODUCT_GEEKERY_WATCH = 3;
    public static final int PRODUCT_GEEKERY_LIGHT = 4;

    public int id;
    public int drawableId;
    public String productName;
    public String productDesc;

    public Accessory(int id, int drawableId, String productName, String productDesc){
        this.id = id;
        this.drawableId = drawableId;
        this.productName = productName;
        this.productDesc = productDesc;
    }
}
