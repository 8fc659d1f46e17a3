/*
 * Serializable summary of an auction order: total join count, goods count and the list of auction
 * details, with accessors that pass values through unchanged.
 */
package com.jalvadex.mxep.model.shoppingcart;

import com.jalvadex.mxep.model.auction.AuctionDetailBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance succeeds only if the list and every AuctionDetailBean in it are
 * serializable too; otherwise Java throws NotSerializableException.
 */
public class OrderAuctionBean implements Serializable {
    /**
     * 总参与次数
     */
    private int join_count;
    /**
     * 商品数
     */
    private int goods_num;
    /**
     * 拍品信息
     */
    private List<AuctionDetailBean> auctions;

    public List<AuctionDetailBean> getAuctions() {
        return auctions;
    }

    public void setAuctions(List<AuctionDetailBean> auctions) {
        this.auctions = auctions;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

}
