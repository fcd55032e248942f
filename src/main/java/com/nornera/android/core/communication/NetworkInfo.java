/*
 * Records the current connection as string codes taken from Android's NetworkInfo. When there is
 * no network, or it is neither connected nor connecting, both values stay null.
 */
package com.nornera.android.core.communication;

import android.net.ConnectivityManager;

public final class NetworkInfo
{
    private final String connectionType;
    private final String connectionSubtype;

    public NetworkInfo(android.net.NetworkInfo networkInfo)
    {
        String connectionType = null;
        String connectionSubtype = null;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connectionType = String.valueOf(networkInfo.getType());
            // A subtype is recorded only for mobile connections; for every other type it stays
            // null.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionSubtype = String.valueOf(networkInfo.getSubtype());
            }
        }

        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
    }

    public NetworkInfo(String connectionType, String connectionSubtype)
    {
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getConnectionSubtype()
    {
        return connectionSubtype;
    }
}
