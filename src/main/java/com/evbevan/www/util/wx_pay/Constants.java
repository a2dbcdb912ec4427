/*
 * Holds the WeChat app id, merchant number and API key as string constants; AppRegister reads
 * APP_ID.
 */
package com.evbevan.www.util.wx_pay;

public class Constants {

    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

    // 商户号
    public static final String MCH_ID = "MCH_ID_PLACEHOLDER";

    // API 密钥
    public static final String API_KEY = "API_KEY_PLACEHOLDER";

}
