/*
 * Holds each ad unit's Android and iOS ids, one getter per platform; REWARDED_VIDEO_DEFAULT is the
 * only unit.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Ad unit ids per platform (placeholder ids, as the launcher uses).
 */
public enum AdUnit {

    REWARDED_VIDEO_DEFAULT ("ca-app-pub-0000000000000000/2222222222", "ca-app-pub-0000000000000000/3333333333");

    private String idAndroid;
    private String idIos;

    AdUnit(String idAndroid, String idIos) {
        this.idAndroid = idAndroid;
        this.idIos = idIos;
    }

    public String getIdAndroid() {
        return idAndroid;
    }

    public String getIdIos() {
        return idIos;
    }
}
