package com.jalvadex.mxep.model;

/**
 * WeChat payment parameters of PaymentParameterBean. No code reads them, so no field is known.
 */
public class WechatPayBean {
}
