/*
 * Turns the "errors" array of a JSON response into an exception by passing each error string to
 * the registered handlers in registration order. A handler signals a match by throwing. The first
 * exception thrown gets the whole response as extras and is returned. If no handler throws, a
 * generic exception built from the first error is returned, and a response without errors yields
 * null.
 */
package com.nornera.android.core.exception;

import android.util.Log;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.Environment;
import com.nornera.android.location.exception.LocationNotFoundException;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.android.location.exception.LocationTimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorHandlerManager
{

  private static final String tag = ErrorHandlerManager.class.getSimpleName();
  private final List<ErrorHandler> errorHandlers = new ArrayList<ErrorHandler>();

  public void addErrorHandler( ErrorHandler errorHandler )
  {
    this.errorHandlers.add( errorHandler );
  }

  /**
   * The four checked exceptions from dispatchError are all caught as NorneRaException, so they
   * must extend it. For example, errors ["ads.nofill"] with no handler throwing returns "Request
   * error: ads.nofill".
   */
  public NorneRaException responseHandler( final JSONObject response ) throws JSONException 
  {
    if( response.has( "errors" ) )
    {
      final JSONArray errors = response.getJSONArray( "errors" );

      if( Environment.isCommunicationDebug() )
      {
        Log.d( tag, "Response errors: " + errors );
      }

      if( errors.length() > 0 )
      {
        for( int i = 0; i < errors.length(); i++ )
        {
          try
          {
            dispatchError( errors.getString( i ) );
          }
          catch( NorneRaException e )
          {
            e.setExtras( response );
            return e;
          }
        }
        
        return new NorneRaException( "Request error: " + errors.getString( 0 ) );
      }
    }
    
    return null;
  }

  private void dispatchError( final String errorTag ) throws AdvertisementException, LocationNotFoundException, LocationRequestException,
      LocationTimeoutException
  {
    // "location.timeout#id=3" gives errorPath[0] "location.timeout" and errorType "location". A
    // tag with nothing before '#' makes nextToken throw NoSuchElementException.
    final String[] errorPath = errorTag.split( "#", 2 );
    final String errorType = new StringTokenizer( errorPath[0], "." ).nextToken();
    for( ErrorHandler handler : errorHandlers )
    {
      if( handler.shouldHandler( errorType ) )
      {
        handler.handle( errorPath[0] );
      }
    }
  }

}
