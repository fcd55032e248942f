/*
 * Four tiers, each with a lowercase string id equal to its constant name.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum Tier {

    BRONZE ("bronze"),
    SILVER ("silver"),
    GOLD   ("gold"),
    DARK   ("dark");

    private String id;

    Tier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
