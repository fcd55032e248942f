/*
 * Holds fixed Graph API strings: a base URL and two query paths with their field selections, each
 * ending in access_token= so a token can be appended.
 */
package br.com.fennenex.apalhetaperdida.API.Facebook;

public class FacebookAPI {

    public static final String GRAPH_API = "https://graph.facebook.com/v2.7/";

    public static final String USER_REQUEST = "me?fields=id%2Cname%2Cpicture.type(large).redirect(false).height(300).width(300)&access_token=";

    public static final String USER_FRIEND_REQUEST = "me/friends?fields=id,name,picture.type(square).redirect(false).height(100).width(100)&limit=4&access_token=";
}
