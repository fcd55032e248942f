/*
 * Thin wrapper over android.util.Log whose Context-taking overloads also pass the message to
 * FileLogger. makeTag prefixes "NorneRa:" to a name or class. logCriticalError picks the
 * file-writing variant only once AppContext holds a context.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;

public final class Logger
{

  public static final String TAG = "NorneRa";

  private Logger()
  {
  }

  /**
   * Makes the tag for {@link android.util.Log}.
   *
   * @param objTag the log tag
   *
   * @return the tag with the format "NorneRa:objTag"
   */
  public static String makeTag( String objTag )
  {
    // makeTag("Ads") yields "NorneRa:Ads".
    return TAG + ":" + objTag;
  }

  /**
   * Uses the simple name, so CriticalErrorManager gives "NorneRa:CriticalErrorManager"; a nested
   * class contributes only its own name.
   */
  public static String makeTag( Class<?> objTag )
  {
    return TAG + ":" + objTag.getSimpleName();
  }

  /**
   * Only msg goes to FileLogger; the throwable reaches Logcat alone.
   */
  public static void e( Context context, String tag, String msg, Throwable tr )
  {
    Log.e( tag, msg, tr );
    // Write extra unformatted information
    FileLogger.insert( context, msg );
  }

  public static void e( String tag, String msg, Throwable tr )
  {
    Log.e( tag, msg, tr );
  }

  public static void e( String tag, String msg )
  {
    Log.e( tag, msg );
  }

  public static void w( String tag, String msg, Exception tr )
  {
    Log.w( tag, msg, tr );
  }

  public static void w( String tag, String msg )
  {
    Log.w( tag, msg );
  }

  public static void i( String tag, String msg )
  {
    Log.i( tag, msg );
  }

  public static void d( String tag, String msg )
  {
    Log.d( tag, msg );
  }

  public static void w( final Context context, String tag, String msg )
  {
    Log.w( tag, msg );
    // Write extra unformatted information
    FileLogger.insert( context, msg );
  }

  /**
   * The file line appends the throwable's message. "Load failed" with message "timeout" is stored
   * as "Load failed. Error: timeout", and a null message prints as "null".
   */
  public static void w( final Context context, String tag, String msg, Throwable tr )
  {
    Log.w( tag, msg, tr );
    // Write extra unformatted information
    FileLogger.insert( context, msg + ". Error: " + tr.getMessage() );
  }

  public static void i( final Context context, String tag, String msg )
  {
    Log.i( tag, msg );
    // Write extra unformatted information
    FileLogger.insert( context, msg );
  }

  public static void d( final Context context, String tag, String msg )
  {
    Log.d( tag, msg );
    // Write extra unformatted information
    FileLogger.insert( context, msg );
  }

  /**
   * Package-private and used by CriticalErrorManager. With a context set, the Logcat message also
   * carries throwable.getMessage() and is written to the file log. Without a context, only Logcat
   * gets the fixed text "NorneRa critical error".
   */
  static void logCriticalError( String tag, Throwable throwable )
  {
    if( AppContext.sContext != null )
    {
      e( AppContext.get(), tag, "NorneRa critical error: " + throwable.getMessage(), throwable );
    }
    else
    {
      e( tag, "NorneRa critical error", throwable );
    }
  }
}
