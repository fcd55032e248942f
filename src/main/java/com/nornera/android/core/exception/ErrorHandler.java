/*
 * Defines the contract ErrorHandlerManager relies on: shouldHandler receives an error tag's first
 * dot-separated segment, and handle receives the tag up to '#' and may throw.
 */
package com.nornera.android.core.exception;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.location.exception.LocationNotFoundException;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.android.location.exception.LocationTimeoutException;

public abstract class ErrorHandler
{
  abstract public void handle( final String errorTag ) throws AdvertisementException, LocationNotFoundException, LocationRequestException,
      LocationTimeoutException;

  abstract public boolean shouldHandler( String errorPath );
}
