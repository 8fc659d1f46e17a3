/*
 * Carries payment parameters for two channels: alipay as a single string and wechat as a nested
 * WechatPayBean, and either stays null until set.
 */
package com.jalvadex.mxep.model.recharge;

import com.jalvadex.mxep.model.WechatPayBean;

public class PaymentParameterBean {

    private String alipay;

    private WechatPayBean wechat;

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public WechatPayBean getWechat() {
        return wechat;
    }

    public void setWechat(WechatPayBean wechat) {
        this.wechat = wechat;
    }
}
