/*
 * A plain holder for one purchase. uluGooglePay reads every field and returns the cpOrderId with
 * the pay result.
 */
package com.mitetor;

/** An order handed to Google Play billing. */
public class ULUOrder {
    private String productId;
    private String productName;
    private double productPrice;
    /**
     * The game's own order id. It is the orderID given back to ULUPayListenter on both success and
     * failure.
     */
    private String cpOrderId;
    /**
     * Extra text handed to billing unchanged along with the order.
     */
    private String extrasParams;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
