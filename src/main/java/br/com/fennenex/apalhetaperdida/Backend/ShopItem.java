/*
 * One store offer: an id, a price kept as text, and a coin amount, read by Gson from the keys
 * "id", "price" and "coin" or built with the three-argument constructor.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

public class ShopItem {

    @SerializedName("id")
    String itemId;

    @SerializedName("price")
    String price;

    @SerializedName("coin")
    int coinAmount;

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
