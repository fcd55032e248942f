/*
 * Records SDK critical errors as events and hands them to a DataController built in the
 * constructor. That controller sits over database-backed storage, a JSON processor and a requestor
 * that shares one static ErrorHandlerManager. notifyError logs the failure at once. Then, on a
 * background thread, it checks the module, optionally invalidates it and, only in the production
 * environment, queues a second task that builds the event map and adds it for immediate upload.
 * start schedules a delayed task that enables periodic transmissions once ERROR_UPLOAD is valid,
 * and stop turns them off. Failures are swallowed and reported only to an optional
 * RequestListener.
 */
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * {@link CriticalErrorManager} records SDK critical errors and stores them for upload.
 */
public class CriticalErrorManager implements ErrorNotifier, Thread.UncaughtExceptionHandler
{

  /**
   * Shared by every instance and every worker thread. SimpleDateFormat keeps internal state, so
   * format calls are wrapped in synchronized( dateFormat ). The quoted 'Z' is a literal, correct
   * only because the static block below sets UTC.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH );

  private static final String tag = Logger.makeTag( CriticalErrorManager.class );

  static
  {
    dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) ); // dates are formatted in UTC
  }

  @AccessedByTests
  private DataController dataController;

  /**
   * Copied into each event last, so a key added here replaces a built-in field of the same name,
   * such as "type".
   */
  private final Map<String, Serializable> extraParams;

  private TimeProvider timeProvider;

  @AccessedByTests
  private SaltedDelayedTask delayedTask;

  /**
   * Static, so every instance passes the same manager to its DataRequestor; no handlers are
   * registered on it here.
   */
  @AccessedByTests
  private static final ErrorHandlerManager errorHandlerManager;

  static
  {
    errorHandlerManager = new ErrorHandlerManager();
  }

  /**
   * Sets the global AppContext first, because deleteErrorDatabase and the event builders read it
   * through AppContext.get(). The database name, version, row limit and size limit all come from
   * config.
   */
  public CriticalErrorManager( Context context, DataControllerConfig config, TimeProvider timeProvider )
  {
    AppContext.set( context );
    this.timeProvider = timeProvider;
    extraParams = new HashMap<String, Serializable>();

    // This instance is also passed to the helper, and the DataController receives it as its
    // uncaught exception handler.
    LazyCloseSQLiteOpenHelper dbHelper = new LazyCloseSQLiteOpenHelper( context, config.getDatabaseName(),
        null /*CursorFactory*/, config.getDatabaseVersion(), this );
    DatabaseStorage storage = new DatabaseStorage( dbHelper, config.getMaxDatabaseRows(),
        config.getMaxFileSize(), timeProvider );

    DataRequestor requestor = new DataRequestor( context, errorHandlerManager );
    JSONProcessor processor = new JSONProcessor();
    dataController = new DataController.Builder().setContext( context ).setDataControllerConfig( config ).setStorage( storage )
        .setProcessor( processor ).setRequestor( requestor ).setUncaughtExceptionHandler( this ).build();
  }

  /**
   * Synchronized so concurrent calls cannot interleave the replacement. A repeated call
   * invalidates the earlier task before creating a new one. Every Throwable, including one from
   * delayedTask.start, is dropped.
   */
  @Override
  public synchronized void start()
  {
    try
    {
      // reset if already started
      if( delayedTask != null )
      {
        delayedTask.invalidate();
      }

      delayedTask = new SaltedDelayedTask()
      {
        @Override
        protected void runDelayed()
        {
          try
          {
            // If ERROR_UPLOAD is not valid when the delay ends, transmissions are not enabled and
            // the database file is not deleted.
            if( Environment.CoreModulesManager.ERROR_UPLOAD.isValid() )
            {
              dataController.enableTransmissionsInterval( true );
              // Removes the "NorneRaCriticalError" database file when it exists; the storage
              // opened in the constructor takes its name from the config.
              deleteErrorDatabase();
            }
          }
          catch( Throwable e )
          {
            // Do not propagate
          }
        }

        @Override
        protected void onError( Throwable e )
        {
          // Do not propagate
        }
      };
      delayedTask.start( tag );
    }
    catch( Throwable e )
    {
      // Do not propagate
    }
  }

  /**
   * Package-private. It checks for the file first, so deleteDatabase is only called when the
   * "NorneRaCriticalError" database is present.
   */
  void deleteErrorDatabase()
  {
    if( AppContext.get().getDatabasePath( "NorneRaCriticalError" ).exists() )
    {
      AppContext.get().deleteDatabase( "NorneRaCriticalError" );
    }
  }

  @Override
  public void stop()
  {
    // delayedTask is only set by start, so calling stop before any start does nothing. Unlike
    // start, this method is not synchronized, and it leaves the field set.
    if( delayedTask != null )
    {
      // stop uploads
      dataController.enableTransmissionsInterval( false );
      // stop the delayed task
      delayedTask.invalidate();
    }
  }

  /**
   * A later value for the same key replaces the earlier one and applies to every event built
   * afterwards.
   */
  public void addExtraParam( String key, Serializable value )
  {
    extraParams.put( key, value );
  }

  /**
   * Always requests immediate upload; the caller chooses whether the module is invalidated.
   */
  @Override
  public void notifyError( final String tag, final Throwable throwable, final Module module, final boolean invalidate )
  {
    notifyErrorAsync( tag, throwable, module, true, invalidate, null );
  }

  /**
   * Same as the four-argument form with invalidate set to true.
   */
  @Override
  public void notifyError( final String tag, final Throwable throwable, final Module module )
  {
    notifyErrorAsync( tag, throwable, module, true, true, null );
  }

  /**
   * Package-private entry point that also allows deferred upload and a result listener. The log
   * write happens on the caller's thread, while validation, invalidation and insertion run in the
   * background.
   */
  void notifyErrorAsync( final String tag, final Throwable throwable, final Module module, final boolean immediateUpload,
      final boolean invalidate, final RequestListener<byte[]> requestListener )
  {
    Logger.logCriticalError( tag, throwable );

    // ERROR_UPLOAD validation is done on insertErrorEvent
    ThreadPool.executeInBackground( new Runnable()
    {
      @Override
      public void run()
      {
        // Invalidation happens inside this branch. So once the first error with invalidate true
        // has run, a later error for the same module is rejected here as "Invalid module".
        if( module.isValid() )
        {

          try
          {
            if( invalidate )
            {
              module.setInvalid();
            }

            // Outside production the error is only logged: nothing is stored, and the listener, if
            // any, gets a failure.
            if( Environment.isProductionEnvironment() )
            {
              insertErrorEvent( tag, throwable, module, immediateUpload, invalidate, requestListener );
            }
            else
            {
              if( requestListener != null )
              {
                requestListener.onRequestFailed( new NorneRaException( "Environment state may be Production." ) );
              }
            }
          }
          catch( Throwable t )
          {
            if( requestListener != null )
            {
              requestListener.onRequestFailed( new NorneRaException( "Notify error has failed", t ) );
            }
          }
        }
        else
        {
          if( requestListener != null )
          {
            requestListener.onRequestFailed( new NorneRaException( "Invalid module" ) );
          }
        }
      }
    } );
  }

  /**
   * Posts again through ThreadPool.execute, so building and storing the event happen in a further
   * pool task. ERROR_UPLOAD is checked at that later point, not when the error was raised.
   */
  private void insertErrorEvent( final String tag, final Throwable throwable, final Module module, final boolean immediateUpload,
      final boolean invalidate, final RequestListener<byte[]> requestListener )
  {
    ThreadPool.execute( new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if( Environment.CoreModulesManager.ERROR_UPLOAD.isValid() )
          {
            final Map<String, Serializable> eventData = buildErrorEvent( tag, module,
                NorneRaException.getFormattedMessage( throwable ), getStackTraceString( throwable ) );

            dataController.addEvent( 0, eventData, immediateUpload, requestListener );
          }
          else
          {
            if( requestListener != null )
            {
              requestListener.onRequestFailed( new NorneRaException( "Invalid ERROR_UPLOAD module" ) );
            }
          }
        }
        catch( Throwable t )
        {
          if( requestListener != null )
          {
            requestListener.onRequestFailed( new NorneRaException( "Critical Error insertion has failed", t ) );
          }
        }
      }
    } );
  }

  /**
   * Builds a flat map of fixed fields, time, tag, message, stack trace, module and device data,
   * then overlays extraParams. For example, a timeProvider reading of 0 ms gives sdt
   * "1970-01-01T00:00:00.000Z".
   */
  private Map<String, Serializable> buildErrorEvent( final String tag, Module module, String errorMessage, String stackTrace )
  {
    final Map<String, Serializable> hash = new HashMap<String, Serializable>();

    hash.put( "type", "sdk_error_log" );

    hash.put( "app_package_name", AppContext.get().getPackageName() );
    hash.put( "sdk_code_version", 30310 );

    synchronized( dateFormat )
    {
      hash.put( "sdt", dateFormat.format( new Date( timeProvider.currentTimeMillis() ) ) );
    }

    // Spaces and tabs become underscores, so the tag "ad load fail" is stored as "ad_load_fail".
    hash.put( "tag", tag.replace( ' ', '_' ).replace( '\t', '_' ) );
    hash.put( "error_msg", errorMessage );
    hash.put( "stacktrace", stackTrace );
    hash.put( "module", String.valueOf( module ) );
    hash.put( "sender_name", "Android-API" );

    addDeviceInfo( hash );

    hash.putAll( extraParams );

    return hash;
  }

  /**
   * Adds the OS version and device identifiers read from Device; the three id lookups take the
   * application context.
   */
  private void addDeviceInfo( final Map<String, Serializable> event )
  {
    event.put( "os", "android" );
    event.put( "os_version", String.valueOf( Device.ANDROID_VERSION_CODE ) );
    event.put( "device_model", Device.MODEL );
    event.put( "device_manufacturer", Device.MANUFACTURER );
    event.put( "mad_id", Device.getAdOrDeviceId( AppContext.get() ) );
    event.put( "google_aid", Device.getGoogleAdvertisingId( AppContext.get() ) );
    event.put( "ilm_id", Device.getDeviceId( AppContext.get() ) );
  }

  /**
   * Parses a {@link Throwable} and extracts its stack trace as {@link String}.
   *
   * @param throwable the {@link Throwable} to extract the stack trace
   *
   * @return the string
   */
  private static String getStackTraceString( Throwable throwable )
  {
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter( writer );
    // A PrintWriter built on a StringWriter writes straight into it, so the text is complete
    // without a flush.
    throwable.printStackTrace( printWriter );
    return writer.toString();
  }

  /**
   * Only calls isValidAndInvalidate on ERROR_UPLOAD; the thread and throwable are not used.
   */
  @Override
  public void uncaughtException( Thread thread, Throwable throwable )
  {
    if( Environment.CoreModulesManager.ERROR_UPLOAD.isValidAndInvalidate() )
    {
    }
  }

  /**
   * Returns null for a key that was never added.
   */
  public Serializable getExtraParamValue( String key )
  {
    return extraParams.get( key );
  }

}
