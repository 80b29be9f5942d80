/*
 * Shared keys: Intent extras for the web screen and the action strings of the SDK's pay and logout
 * broadcasts.
 */
package com.qp.util;

public class Constant {
    // WebActivity 的参数
    public static final String WEB_URL = "web_url";
    public static final String WEB_PARAMS = "web_params";
    // WEB_PARAMS 中的订单号
    public static final String PAY_INFO = "pay_info";
    // 广播
    public static final String BROADCAST_MSG = "broadcast_msg";
    /**
     * Receivers must register for these exact action strings.
     */
    public static final String PAY_SUCCESS_ACTION = "qpp.sdk.pay.success";
    public static final String PAY_FAILURE_ACTION = "qpp.sdk.pay.failure";
    public static final String LOGOUT_SUCCESS = "qpp.sdk.logout.success";
}
