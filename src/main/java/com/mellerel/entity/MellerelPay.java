/*
 * Holds one purchase request. Dock.pay turns it into the publisher server's order query, one
 * parameter per field, alongside the user and zone.
 */
package com.mellerel.entity;

/**
 * A purchase the game asks for: price in yuan, nums the product count.
 */
public class MellerelPay {
    private String info;
    /**
     * An int, so it is always present in the query as its decimal text; it is 0 when never set.
     */
    private int price;
    private String remark;
    private String role_name;
    private String title;
    /**
     * Text, unlike price; a null count is left out of the query.
     */
    private String nums;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
