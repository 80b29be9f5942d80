package com.mellerel.entity;

/**
 * An order the publisher server made, as the channel SDK's pay call takes it.
 */
public class Order {
    public String cpOrderId;
    public String callbackInfo;
    public String notifyUrl;
    public String amount;
    public String accountId;
    public String signType;
    public String sign;
}
