/*
 * Runs named startup units in two phases, respecting dependencies. init builds a dependency-first
 * list of the modules that still need work. It calls onStart for each of them on the calling
 * thread, then queues one background task that calls onStartInBackground for each in the same
 * order. Atomic flags track validity and the two phases separately, and a module is active only
 * when both phases have completed. A failure in either phase marks the module invalid, so later
 * phases and calls skip it until setValid.
 */
package com.nornera.android.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Module is a named unit of startup logic with dependencies. When init() is called, the module and its
 * dependencies that still need initialization are started, first on the calling thread and then in background.
 * Once started, further starts are ignored until the module is set inactive.
 * <p>
 * Furthermore, Module also provides an isValid flag.
 * isValid should be false if we are sure that something went so wrong
 * we won't execute this module ever again.
 */
public class Module<T>
{

    private static final String TAG = Logger.makeTag(Module.class);

    /**
     * Once false, startIfValid and startInBackgroundIfValid skip this module until setValid is
     * called.
     */
    private AtomicBoolean valid = new AtomicBoolean(true);

    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean startedInBackground = new AtomicBoolean(false);

    private String name;

    private List<Module<T>> dependencies;

    /**
     * Separate locks let one module's foreground and background phases run at the same time, while
     * each lock stops a single phase from running twice concurrently.
     */
    private final Object lock = new Object();
    private final Object backgroundLock = new Object();

    /**
     * Returns a new module instance with a given name
     *
     * @param name the module's name
     */
    @SafeVarargs public Module(String name, Module<T>... dependencies)
    {
        this.name = name;
        // When no dependencies are passed, the list is empty.
        this.dependencies = Arrays.asList(dependencies);
    }

    /**
     * @return true if module can be started
     */
    public boolean isValid()
    {
        // The SDK check comes before the flag, so on a device below the minimum this returns false
        // and logs a warning on every call, whatever the flag holds.
        if (!Validator.isValidSDKVersion()) {
            DevLogger.w(String.format(Locale.US,
                    "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH,
                    Build.VERSION.SDK_INT));
            return false;
        } else {
            return valid.get();
        }
    }

    /**
     * @return true if module can be started and invalidates it if possible
     */
    public boolean isValidAndInvalidate()
    {
        // After a true result the module is invalid, so later calls return false until setValid is
        // called.
        if (isValid()) {
            setInvalid();
            return true;
        } else {
            return false;
        }
    }

    private void markStarted()
    {
        started.set(true);
    }

    private boolean isStarted()
    {
        return started.get();
    }

    private void markStartedInBackground()
    {
        startedInBackground.set(true);
    }

    private boolean isStartedInBackground()
    {
        return startedInBackground.get();
    }

    public void setInactive()
    {
        started.set(false);
        startedInBackground.set(false);
    }

    /**
     * Marks both phases done without running any hooks, so init will then skip this module.
     */
    public void setActive()
    {
        started.set(true);
        startedInBackground.set(true);
    }

    public boolean isActive()
    {
        return started.get() && startedInBackground.get();
    }

    public void setInvalid()
    {
        valid.set(false);
    }

    public void setValid()
    {
        valid.set(true);
    }

    public boolean requiresInitialization()
    {
        return true;
    }

    private boolean needsInitialization()
    {
        // A module whose foreground phase finished but whose background phase did not is not
        // active, so it still counts as needing initialization.
        return !isActive() && isValid() && requiresInitialization();
    }

    @Override public String toString()
    {
        return name;
    }

    public final void init(final Context context, final T params)
    {
        // Only this module is checked here; if it is already active, its dependencies are not
        // visited even when they are inactive.
        if (needsInitialization()) {
            // Computed once and shared by both loops, so the background phase visits exactly the
            // modules the foreground phase visited.
            final LinkedHashSet<Module<T>> startOrder = collectStartOrder();
            for (Module<T> module : startOrder) {
                module.startIfValid(context, params);
            }

            // Queued only after every foreground start has returned; a module invalidated in the
            // foreground fails the isValid check in its background step.
            ThreadPool.executeInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    for (Module<T> module : startOrder) {
                        module.startInBackgroundIfValid(context, params);
                    }
                }
            });
        }
    }

    private void startIfValid(Context context, T params)
    {
        synchronized (lock) {
            try {
                // The check and the mark happen under the lock, so concurrent init calls run
                // onStart at most once; markStarted follows onStart, so a throw leaves started
                // false.
                if (isValid() && !isStarted()) {
                    onStart(context, params);
                    markStarted();
                }
            } catch (Throwable throwable) {
                // Catches Errors as well; after this, both start methods skip the module until
                // setValid.
                setInvalid();
                onError(throwable);
            }
        }
    }

    private void startInBackgroundIfValid(Context context, T params)
    {
        synchronized (backgroundLock) {
            try {
                if (isValid() && !isStartedInBackground()) {
                    onStartInBackground(context, params);
                    markStartedInBackground();
                }
            } catch (Throwable throwable) {
                setInvalid();
                onError(throwable);
            }
        }
    }

    protected void onStart(Context context, T params)
    {
    }

    protected void onStartInBackground(Context context, T params)
    {
    }

    protected void onError(Throwable throwable)
    {
        DevLogger.e("Module " + name + " failed to initialize. Error: " + throwable.getLocalizedMessage());
    }

    private LinkedHashSet<Module<T>> collectStartOrder()
    {
        final LinkedHashSet<Module<T>> startOrder = new LinkedHashSet<>();
        collectDependencies(startOrder, new HashSet<Module<T>>());
        return startOrder;
    }

    private void collectDependencies(LinkedHashSet<Module<T>> startOrder, HashSet<Module<T>> dones)
    {
        // Marking before recursing stops the walk from looping forever on cyclic dependencies.
        dones.add(this);

        for (Module<T> dependency : dependencies) {
            if (!dones.contains(dependency)) {
                // Post-order walk, so dependencies come first. For example, if A depends on B and
                // C, and B depends on C, the order is C, then B, then A.
                dependency.collectDependencies(startOrder, dones);
            }
        }

        // A module that needs no initialization is left out, but its dependencies were still
        // visited above and may be included.
        if(needsInitialization()) {
            startOrder.add(this);
        }
    }
}
