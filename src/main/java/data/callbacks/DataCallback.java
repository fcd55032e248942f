/*
 * Declares a binder-style callback contract in which every method returns void and takes one
 * result shape. These range from a bare code, text, flag or Bundle up to DataHolder batches,
 * string arrays or nested callback objects. Because it extends IInterface, an implementation must
 * also supply asBinder(). No method returns a value or declares a checked exception, so a caller
 * gets nothing back from a delivery.
 */
package data.callbacks;

import android.os.Bundle;
import android.os.IInterface;

import bundles.BundleCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import handlers.ResultCallback;
import listeners.ListenerHandle;

/**
 * Implementers must provide every method below plus asBinder(), even for events they ignore.
 */
public interface DataCallback extends IInterface {

    /**
     * Most methods take a single DataHolder and differ only by name, so calling the wrong one
     * still compiles; the method chosen carries the meaning, not the parameter type.
     */
    void onBatchLoaded(DataHolder dataHolder);
    void onTextReceived(String text);
    void onBatchUpdated(DataHolder dataHolder);
    void onCodeReceived(int code);
    void onStatusReported(Status status);
    void onBatchSynced(DataHolder dataHolder);
    void onCountReceived(int code);
    /**
     * The two DataHolder arguments have the same type, so swapping them compiles without error;
     * callers must keep the first and second in position.
     */
    void onBatchPairReceived(DataHolder dataHolder, DataHolder otherDataHolder);
    void onBundleCodeReceived(int code, Bundle bundle);
    void onStatusTextReported(Status status, String text);
    void onIndexTextReceived(int code, String text);
    /**
     * Nothing in the signature ties the String array's length to the holder's contents.
     */
    void onBatchKeysReceived(DataHolder dataHolder, String[] values);
    void onBatchMerged(DataHolder dataHolder);
    void onFlagReceived(int code);
    void onFlagSet(int code, boolean flag);
    void onBatchFetched(DataHolder dataHolder);
    void onErrorCodeReceived(int code);
    void onNamedFlagReceived(int code, String text, boolean flag);
    void onNameReceived(String text);
    void onStringCodeReceived(int code, String text);
    void onBatchRemoved(DataHolder dataHolder);
    /**
     * Carries a ResultCallback alongside the batch, so an implementation receives another callback
     * object as well as data.
     */
    void onBatchWithCallbackReceived(DataHolder dataHolder, ResultCallback callback);
    void onIdentifierReceived(String text);
    void onSizeReceived(int code);
    void onBatchAppended(DataHolder dataHolder);
    void onEnabledChanged(boolean flag);
    void onBatchFieldsReceived(DataHolder dataHolder, String[] values);
    void onBatchChanged(DataHolder dataHolder);
    void onBatchDeleted(DataHolder dataHolder);
    void onPositionReceived(int code);
    void onPositionBundleReceived(int code, Bundle bundle);
    void onBatchCleared(DataHolder dataHolder);
    void onBatchPublished(DataHolder dataHolder);
    void onBatchQueued(DataHolder dataHolder);
    void onBatchRefreshed(DataHolder dataHolder);
    void onBatchRestored(DataHolder dataHolder);
    void onBatchStarted(DataHolder dataHolder);
    /**
     * Takes a BundleCallback rather than a Bundle, unlike the other int-and-Bundle methods such as
     * onPositionBundleReceived.
     */
    void onPositionCallbackReceived(int code, BundleCallback callback);
    void onBatchTransferred(DataHolder dataHolder);
    void onBatchTrimmed(DataHolder dataHolder);
    void onBatchVerified(DataHolder dataHolder);
    void onBatchValidated(DataHolder dataHolder);
    void onTaggedCodeReceived(int code, String text);
    void onBatchWritten(DataHolder dataHolder);
    void onBatchWrapped(DataHolder dataHolder);
    void onBatchExported(DataHolder dataHolder);
    void onBatchColumnsReceived(DataHolder dataHolder, String[] values);
    void onResultCodeReceived(int code);
    void onCodeTextReceived(int code, String text);
    void onBatchAssigned(DataHolder dataHolder);
    void onBatchFilterReceived(DataHolder dataHolder, String[] values);
    /**
     * The three ResultCallback arguments share one type after the String, so position is the only
     * thing that tells them apart.
     */
    void onBatchDetailsReceived(DataHolder dataHolder, String text, ResultCallback firstCallback, ResultCallback secondCallback, ResultCallback thirdCallback);
    void onStateReceived(int code);
    void onBatchCommitted(DataHolder dataHolder);
    void onBatchDispatched(DataHolder dataHolder);
    void onStateBundleReceived(int code, Bundle bundle);
    void onBatchFlushed(DataHolder dataHolder);
    void onBatchFetchedAll(DataHolder dataHolder);
    void onBatchProjectionReceived(DataHolder dataHolder, String[] values);
    void onMessageReceived(String text);
    void onBatchHeld(DataHolder dataHolder);
    void onBatchHandled(DataHolder dataHolder);
    void onLevelReceived(int code);
    void onBatchIndexed(DataHolder dataHolder);
    void onListenerAttached(ListenerHandle handle);
    void onBatchSortedReceived(DataHolder dataHolder, String[] values);
    void onBatchJoined(DataHolder dataHolder);
    void onBatchJournaled(DataHolder dataHolder);
    void onBatchKept(DataHolder dataHolder);
    void onBatchKeyed(DataHolder dataHolder);
    void onLabelReceived(String text);
    void onBatchLinked(DataHolder dataHolder);
    void onBatchLocked(DataHolder dataHolder);
    void onBatchMapped(DataHolder dataHolder);
    void onCountdownReceived(int code);
    void onPathReceived(String text);
    void onBatchNamed(DataHolder dataHolder);
    /**
     * Receives an array of DataHolder objects rather than one; nothing here rules out an empty
     * array or null elements, so the implementation must handle them.
     */
    void onBatchesReceived(DataHolder[] dataHolders);
    void onBatchOpened(DataHolder dataHolder);
    void onBatchOrdered(DataHolder dataHolder);
    void onOffsetReceived(int code);
    void onOffsetBundleReceived(int code, Bundle bundle);
    void onExtraBundleReceived(int code, Bundle bundle);
    void onBatchSealed(DataHolder dataHolder);
    void onBatchTagged(DataHolder dataHolder);
    void onBatchTimed(DataHolder dataHolder);
    void onTimeoutReceived(int code);
    /**
     * Takes no arguments, so the only signal is that this method was called.
     */
    void onComplete();
    void onBatchUpdatedAll(DataHolder dataHolder);
    void onBatchUnpacked(DataHolder dataHolder);
    void onBatchVisited(DataHolder dataHolder);
    void onBatchVerifiedAll(DataHolder dataHolder);
    void onBatchViewed(DataHolder dataHolder);
    void onBatchExchanged(DataHolder dataHolder);
    void onYieldReceived(int code, int extra, String text);
    void onZoneReceived(int code);
    void onBatchZipped(DataHolder dataHolder);
    void onZoneTextReceived(int code, String text);
}
