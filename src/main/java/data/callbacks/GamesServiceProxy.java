/*
 * Client-side binder proxy: each method packs its arguments into a parcel from obtainParcel and
 * sends it under a fixed numeric transaction code. getCurrentPlayerId and getConnectionHint block
 * via transactForResult, read one value from the reply and recycle it. Every other method uses
 * transactOneway and returns at once, so any outcome reaches the caller through the callback it
 * passed. The write order in each method is the wire format and must match what the remote service
 * reads.
 */
package data.callbacks;

import android.os.Bundle;
import android.os.IBinder;
import binder.ParcelUtils;
import binder.RemoteProxy;
import common.ResultCallback;
import data.EnergyBar;

/** Remote proxy for the games service */
public final class GamesServiceProxy extends RemoteProxy implements GamesService {

    GamesServiceProxy(IBinder proxyAddress) {
        // The descriptor names the remote interface this proxy talks to.
        super(proxyAddress, "com.google.android.gms.games.internal.IGamesService");
    }

    @Override
    public String getCurrentPlayerId() {
        var data = obtainParcel();

        // Blocks until the service replies; the reply holds just the player id string.
        var response = transactForResult(5012, data);
        var pid = response.readString();
        // Recycle only after reading, since the parcel must not be touched afterwards.
        response.recycle();

        return pid;
    }

    @Override
    public void setLongResultListener(LongResultCallback listener, long timeOutMs) {
        var data = obtainParcel();
        ParcelUtils.writeInterface(data, listener);
        data.writeLong(timeOutMs);
        // One-way, so nothing comes back here; results arrive on the listener.
        transactOneway(15501, data);
    }

    @Override
    public void initializeClient(DataCallback client, String packageName, IBinder token, Bundle args) {
        var data = obtainParcel();
        ParcelUtils.writeInterface(data, client);
        data.writeString(packageName);
        data.writeStrongBinder(token);
        ParcelUtils.writeParcelable(data, args);
        transactOneway(5024, data);
    }

    @Override
    public void disconnect(DataCallback client) {
        var data = obtainParcel();
        ParcelUtils.writeInterface(data, client);
        transactOneway(5002, data);
    }

    @Override
    public Bundle getConnectionHint() {
        var data = obtainParcel();
        var reply = transactForResult(5004, data);
        var b = ParcelUtils.readParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return b;
    }

    @Override
    public void disconnectClient() {
        // No arguments: the transaction code alone selects the action.
        transactOneway(5006, obtainParcel());
    }

    @Override
    public void registerBinderCallback(IBinder binder, Bundle args) {
        var data = obtainParcel();
        data.writeStrongBinder(binder);
        ParcelUtils.writeParcelable(data, args);
        transactOneway(5005, data);
    }

    @Override
    public void setConnectionTimeout(long ms) {
        var data = obtainParcel();
        data.writeLong(ms);
        transactOneway(5001, data);
    }

    @Override
    public void registerRoomListener(DataCallback client, String packageName, EnergyBar energyBar, ResultCallback buffer) {
        var data = obtainParcel();
        ParcelUtils.writeInterface(data, client);
        data.writeString(packageName);
        ParcelUtils.writeParcelable(data, energyBar);
        // The order client, package, energy bar, buffer is the wire layout for code 12007.
        ParcelUtils.writeParcelable(data, buffer);

        transactOneway(12007, data);
    }

    @Override
    public void loadPlayerStats(DataCallback client, String requestId, boolean isOndevice, int timeout) {
        var data = obtainParcel();

        ParcelUtils.writeInterface(data, client);
        data.writeString(requestId);
        ParcelUtils.writeBoolean(data, isOndevice);
        data.writeInt(timeout);

        transactOneway(15001, data);

    }
}
