/*
 * Supplies screen size, orientation and density data and converts between pixels and
 * density-independent pixels, using a lazily cached density from the application context's display
 * metrics. It also tracks whether the screen is on. Adding the first listener registers a
 * broadcast receiver for user-present and screen-off intents; each state change it sees is cached
 * and passed to every listener. Removing the last listener unregisters the receiver and clears the
 * cached state. Until a broadcast arrives, isScreenOn asks PowerManager directly.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen related API methods default implementation 
 */
public class ScreenHelperImpl implements ScreenHelper
{
    @SuppressWarnings("unused")
    private static final String TAG = Logger.makeTag(ScreenHelperImpl.class);

    /**
     * Application context taken in the constructor; getDensity, isScreenOn and receiver
     * registration use it, while the size and orientation methods use the context passed to them.
     */
    private Context context;
    /**
     * Null while there are no listeners; it is created with the first listener and set back to
     * null when the last one is removed, and that null check decides when to register the
     * receiver.
     */
    protected CopyOnWriteArraySet<ScreenStateListener> mListeners;
    /**
     * Null until the first getDensity call, then kept and never refreshed.
     */
    private Float density;
    BroadcastReceiver receiver;
    /**
     * Last state reported by a broadcast; null before the first broadcast and after unregistering,
     * which makes isScreenOn fall back to PowerManager.
     */
    Boolean screenOn;
    /**
     * Pairs registerReceiver with unregisterReceiver through compareAndSet, so each call is made
     * at most once per registration cycle.
     */
    AtomicBoolean registered;

    public ScreenHelperImpl(Context context)
    {
        this.context = context.getApplicationContext();
        screenOn = null;
        density = null;
        registered = new AtomicBoolean(false);
    }

    /**
     * Return the screen size in Dp pixels
     */
    @Override
    public Size getScreenSizeInDp(Context context)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics2(context);
        // get the screen size in px's
        Size sizeInPx = getScreenSizeInPx(context);

        // Each pixel dimension is divided by density and rounded, e.g. 1080 px at density 2.625
        // gives 411.43, rounded to 411.
        return new Size(Math.round(sizeInPx.width / displayMetrics.density), Math.round(sizeInPx.height / displayMetrics.density));
    }

    @SuppressLint("NewApi")
    @Override
    public Size getScreenSizeInPx(Context context)
    {
        int screenWidth = 0;
        int screenHeight = 0;

        // From API 17 the display metrics width and height are used; older versions call
        // getRawWidth and getRawHeight through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics displayMetrics = getDisplayMetrics2(context);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        else
        {
            try
            {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // includes window decorations (statusbar bar/menu bar)
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                // includes window decorations (statusbar bar/menu bar)
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenHeight = (Integer) mGetRawH.invoke(display);
                screenWidth = (Integer) mGetRawW.invoke(display);

            }
            catch (Exception e)
            {
                // If reflection fails, width is reset to 0 and height stays 0 unless its invoke
                // succeeded before the failure.
                screenWidth = 0;
            }
        }

        return new Size(screenWidth, screenHeight);
    }

    @Override
    public int getScreenOrientation(Context context)
    {
        Resources r = context.getResources();
        Configuration conf = r.getConfiguration();
        // Returns one of the Configuration.ORIENTATION_ constants.
        return conf.orientation;
    }

    @Override
    public float getDensity()
    {
        // The first call reads density from display metrics, and later calls reuse the cached
        // value.
        if(density == null)
        {
            density = getDisplayMetrics2(context).density;
        }

        return density;
    }

    /**
     * Check if the screen is turned on
     */
    @Override
    public boolean isScreenOn()
    {
        boolean isOn = false;
        // A state cached from a broadcast wins over asking PowerManager.
        if(screenOn != null)
        {
            isOn = screenOn;
        }
        else
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20; earlier versions use isScreenOn.
            if(android.os.Build.VERSION.SDK_INT < 20)
            {
                isOn = pm.isScreenOn();
            }
            else
            {
                isOn = pm.isInteractive();// requires API 20
            }
        }
        return isOn;
    }

    private DisplayMetrics getDisplayMetrics2(Context context)
    {

        return context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean addScreenStateListener(ScreenStateListener listener)
    {
        boolean result = true;
        // we need to register broadcast receiver if it's the first listener
        if(mListeners == null)
        {
            // If registration fails, the listener is not added and false is returned.
            if(!registerBroadcastReceiver())
                result = false;
        }
        if(result) // if registration will be successful proceed
        {
            if(mListeners == null)
                mListeners = new CopyOnWriteArraySet<ScreenStateListener>();
            // Returns false if the same listener is already in the set.
            result = mListeners.add(listener);
        }
        return result;
    }

    protected boolean registerBroadcastReceiver()
    {
        boolean result = true;
        try
        {
            // A receiver is built and registered only when none exists; unregistering clears it,
            // so the next first listener builds a fresh one.
            if(receiver == null)
            {
                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if(intent != null)
                        {
                            // USER_PRESENT maps to true, and the only other filtered action,
                            // SCREEN_OFF, maps to false.
                            boolean newState = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
                            // Notifies only on the first broadcast or when the state flips, so a
                            // repeated SCREEN_OFF causes no second notification.
                            if((screenOn != null && !(screenOn == newState)) || screenOn == null)
                            {
                                screenOn = newState;

                                notifyScreenStateListeners(newState);
                            }
                        }
                    }

                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                if(registered.compareAndSet(false, true))
                    context.registerReceiver(receiver, intentFilter);
            }
        }
        catch (Exception e)
        {
            // Resets the flag so that a later first listener can try registering again.
            registered.set(false);
            result = false;
        }
        return result;
    }

    private void notifyScreenStateListeners(boolean screenOnOrOff)
    {
        if(mListeners != null)
        {
            // Iterating a copy-on-write set walks a snapshot, so callbacks may add or remove
            // listeners without breaking the loop.
            for (ScreenStateListener callback : mListeners)
            {
                callback.onScreenStateChanged(screenOnOrOff);
            }
        }

    }

    @Override
    public boolean removeScreenStateListener(ScreenStateListener listener)
    {
        boolean result = false;
        if(mListeners != null)
        {
            result = mListeners.remove(listener);
            // When the last listener is removed, the result becomes the outcome of unregistering
            // rather than of the removal.
            if(mListeners.isEmpty())
            {
                mListeners = null;
                result = unregisterBroadcastReceiver();
            }
        }
        return result;
    }

    private boolean unregisterBroadcastReceiver()
    {
        boolean result = true;
        try
        {
            // Unregisters only when registered; the receiver and cached state are cleared either
            // way.
            if(registered.compareAndSet(true, false))
                context.unregisterReceiver(receiver);
            receiver = null;
            screenOn = null;
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

    @Override
    public float dipToPx(float value)
    {
        // For example, density 2.0 and 16 dp give 32 px.
        return getDensity() * value;
    }

    @Override
    public float pxToDip(float value)
    {
        return value / getDensity();
    }

    @Override
    public void pxToDip(Rect rectPx, Rect targetRect)
    {
        // All four edges are read before set is called, so the source and target may be the same
        // Rect; each edge is truncated toward zero, e.g. 25 px at density 2 gives 12.
        targetRect.set(
                        (int) pxToDip(rectPx.left),
                        (int) pxToDip(rectPx.top),
                        (int) pxToDip(rectPx.right),
                        (int) pxToDip(rectPx.bottom));

    }

    @Override
    public void dipToPx(Rect rectDip, Rect targetRect)
    {
        targetRect.set(
                        (int) dipToPx(rectDip.left),
                        (int) dipToPx(rectDip.top),
                        (int) dipToPx(rectDip.right),
                        (int) dipToPx(rectDip.bottom));
    }

    @Override
    public void pxToDip(Size sizePx, Size targetSize)
    {
        // Both dimensions are converted before set is called, so the source and target may be the
        // same Size.
        targetSize.set(pxToDip(sizePx.width), pxToDip(sizePx.height));
    }

    @Override
    public void dipToPx(Size sizeDip, Size targetSize)
    {
        targetSize.set(dipToPx(sizeDip.width), dipToPx(sizeDip.height));
    }
}
