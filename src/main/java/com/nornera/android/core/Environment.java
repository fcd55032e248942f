/*
 * Holds process-wide flags, a session id and the registry of core modules. Static helpers read the
 * flags or delegate to one replaceable Environment instance, so installing a subclass through
 * setInstance changes what isProductionEnvironment reports. reset puts the default instance back
 * and returns every registered core module to a valid, inactive state.
 */
package com.nornera.android.core;

import com.nornera.android.core.util.SaltedDelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Global class to store environmental flags.
 */
public class Environment
{

    public static final boolean DEBUG = false;

    public static final boolean DEBUG_CRITICAL_ERROR = true;

    /**
     * Tied to DEBUG, so it always has the same value as DEBUG.
     */
    public static final boolean JSON_REFLECTION_DEBUG = DEBUG;

    /**
     * Generated once when the class is initialized, so it stays the same for the life of the
     * loaded class and differs between process starts.
     */
    public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

    public static final int VERSION_CODE = 30310;

    public static final String VERSION_NAME = "3.3.10";

    /**
     * Starts as true, so debugDeveloper reports true until setDeveloperDebugEnabled(false) is
     * called.
     */
    private static boolean developerDebugEnabled = true;

    /* INIT */

    static {
        // Runs once at class initialization and turns on SaltedDelayedTask debugging only when
        // DEBUG is true.
        if (DEBUG) {
            SaltedDelayedTask.setDebugEnabled(true);
        }
    }

    private static Environment instance = new Environment();

    private Environment()
    {
    }

    public static boolean isProductionEnvironment()
    {
        return instance.isProductionEnvironmentInstance();
    }

    public boolean isProductionEnvironmentInstance()
    {
        return true;
    }

    public static void setDeveloperDebugEnabled(boolean active)
    {
        developerDebugEnabled = active;
    }

    public static boolean isCommunicationDebug()
    {
        return false;
    }

    public static boolean debugDeveloper()
    {
        // True if either the runtime developer flag or the compile-time DEBUG flag is set.
        return developerDebugEnabled || Environment.DEBUG;
    }

    public static void setInstance(Environment newInstance)
    {
        Environment.instance = newInstance;
    }

    public static void reset()
    {
        Environment.instance = new Environment();
        CoreModulesManager.reset();
    }

    public static class CoreModule extends Module<Object>
    {

        /**
         * Returns a new module instance with a given name
         *
         * @param name the module's name
         */
        public CoreModule(String name)
        {
            super(name);
        }

        @Override
        public boolean isValid()
        {
            // The SDK module gates every other core module: any other core module counts as valid
            // only while both it and SDK are valid.
            if (this == CoreModulesManager.SDK) {
                return super.isValid();
            } else {
                return super.isValid() && CoreModulesManager.SDK.isValid();
            }
        }

        @Override
        public boolean requiresInitialization()
        {
            // PERMISSIONS opts out of initialization, so Module.needsInitialization is false for
            // it and it never enters a start order.
            if (this == CoreModulesManager.PERMISSIONS) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static final class CoreModulesManager
    {

        public static final CoreModule SDK = new CoreModule("Sdk");

        public static final CoreModule ERROR_UPLOAD = new CoreModule("Error Upload");

        public static final CoreModule PERMISSIONS = new CoreModule("Permission");

        public static final CoreModule STORAGE = new CoreModule("Storage");

        /**
         * A mutable list copy; reset walks this list, so only modules listed here are revalidated
         * and deactivated.
         */
        public static final List<CoreModule> MODULES = new ArrayList<>(Arrays.asList(
                SDK,
                ERROR_UPLOAD,
                PERMISSIONS,
                STORAGE
        ));

        public static void reset()
        {
            for (CoreModule module : MODULES) {
                module.setValid();
                module.setInactive();
            }
        }
    }
}
