package br.com.fennenex.apalhetaperdida.Backend;

import a6.c_2;

public class ShopItem {

    @c_2("id")
    String itemId;

    @c_2("price")
    String price;

    @c_2("coin")
    int coinAmount;

    /**
     * No-arg constructor used when filling fields from serialized data.
     */
    ShopItem() {}

    public int getCoinAmount() {
        return coinAmount;
    }

    public String getId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }

    public ShopItem(String itemId, String price, int coinAmount) {
        this.itemId = itemId;
        this.price = price;
        this.coinAmount = coinAmount;
    }
}
