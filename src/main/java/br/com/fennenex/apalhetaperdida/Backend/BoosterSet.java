/*
 * Groups five shop items under fixed slots and lets a caller look one up by its item id. Gson
 * reads and writes each slot under the serialized name on its field.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

public class BoosterSet {

    @SerializedName("jar") private ShopItem jar;
    @SerializedName("hiperEnergy") private ShopItem hiperEnergy;
    @SerializedName("luckCase") private ShopItem luckCase;
    @SerializedName("pig") private ShopItem pig;
    @SerializedName("safeBox") private ShopItem safeBox;

    /**
     * Gson can create the object through this no-argument constructor and then fill the fields
     * from JSON.
     */
    public BoosterSet() {

    }

    /**
     * Parameters come in the order jar, pig, safeBox, luckCase, hiperEnergy, which differs from
     * the field order, so callers must pass the items by this position.
     */
    public BoosterSet(ShopItem jar, ShopItem pig, ShopItem safeBox, ShopItem luckCase, ShopItem hiperEnergy) {
        this.jar = jar;
        this.pig = pig;
        this.safeBox = safeBox;
        this.luckCase = luckCase;
        this.hiperEnergy = hiperEnergy;
    }

    public ShopItem getHiperEnergy() {
        return hiperEnergy;
    }

    public ShopItem getJar() {
        return jar;
    }

    public ShopItem getLuckCase() {
        return luckCase;
    }

    public ShopItem getPig() {
        return pig;
    }

    /**
     * Compares the key with each slot's itemId in the order jar, pig, safeBox, luckCase,
     * hiperEnergy and returns the first match, or null if none match. If two slots share an id,
     * the earlier slot wins. The key and all five items must be non-null, since each one is
     * dereferenced.
     */
    public ShopItem findByKey(String key) {
        ShopItem shopItem = null;

        if(key.equals(jar.itemId))
            shopItem = jar;
        else if(key.equals(pig.itemId))
            shopItem = pig;
        else if(key.equals(safeBox.itemId))
            shopItem = safeBox;
        else if(key.equals(luckCase.itemId))
            shopItem = luckCase;
        else if(key.equals(hiperEnergy.itemId))
            shopItem = hiperEnergy;

        return shopItem;
    }

    public ShopItem getSafeBox() {
        return safeBox;
    }

    public void setHiperEnergy(ShopItem hiperEnergy) {
        this.hiperEnergy = hiperEnergy;
    }

    public void setJar(ShopItem jar) {
        this.jar = jar;
    }

    public void setLuckCase(ShopItem luckCase) {
        this.luckCase = luckCase;
    }

    public void setPig(ShopItem pig) {
        this.pig = pig;
    }

    public void setSafeBox(ShopItem safeBox) {
        this.safeBox = safeBox;
    }
}
