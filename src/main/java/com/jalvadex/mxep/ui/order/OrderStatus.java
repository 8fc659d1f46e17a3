/*
 * Maps numeric order status codes to display text: getStatuName gives the short label used in the
 * order list rows, and getStatuInfo gives a longer message. Both know codes 1, 20, 21, 100, 2 and
 * -1, and any other code falls through the switch and returns the empty initial string.
 */
package com.jalvadex.mxep.ui.order;

public class OrderStatus {
    public static String getStatuName(int status){
        String name = "";
        switch (status){
            case 1:name="待支付";break;
            case 20:name="待发货";break;
            case 21:name="待收货";break;
            case 100:name="交易完成";break;
            case 2:name="待开奖";break;
            case -1:name="已取消";break;
        }

        return name;
    }


    public static String getStatuInfo(int status){
        String info = "";
        switch (status){
            case 1:info="订单待支付";break;
            case 20:info="订单已付款，请等待第三方平台发货！";break;
            case 21:info="订购商品已发货，等待物流公司送货，请保持收货手机号畅通！";break;
            case 100:info="感谢您在示例商城购物，欢迎您再次光临！";break;
            case 2:info="订单待开奖";break;
            case -1:info="订单已关闭";break;
        }

        return info;
    }
}
