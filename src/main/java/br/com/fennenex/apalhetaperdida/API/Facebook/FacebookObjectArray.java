/*
 * Holds a list of FacebookObject under a data field, the shape of a Graph API list response.
 */
package br.com.fennenex.apalhetaperdida.API.Facebook;

import java.util.ArrayList;

public class FacebookObjectArray {
    private ArrayList<FacebookObject> data;

    public ArrayList<FacebookObject> getData() {
        return data;
    }

    public void setData(ArrayList<FacebookObject> data) {
        this.data = data;
    }
}
