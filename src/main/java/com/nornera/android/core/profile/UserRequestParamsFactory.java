package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * Factory class for creating {@see UserRequestParams} objects.
 * This class has a type parameter so we can provide subclasses of the generic {@see UserRequestParams} class
 * to be used as the returning object.
 * It needs an instance of {@see TimeProvider} so it can get the current time for building the object.
 *
 */
public class UserRequestParamsFactory<T extends UserRequestParams>
{

	private static final String TAG = Logger.makeTag(UserRequestParamsFactory.class);

	private Class<T> paramsClass;
	private TimeProvider timeProvider;
	private ScreenHelper screenHelper;

	/**
	 * Creates a new UserRequestParamsFactory object.
	 * @param paramsClass The class of UserRequestParams (or some subclass of this object) that will be used as
	 *                    return for the methods that build instances of it
	 * @param timeProvider TimeProvider instance needed to construct the timestamp information on the object
	 * @param screenHelper ScreenHelper instance used to get the screen density
	 */
	public UserRequestParamsFactory(Class<T> paramsClass, TimeProvider timeProvider, ScreenHelper screenHelper)
	{
		this.paramsClass = paramsClass;
		this.timeProvider = timeProvider;
		this.screenHelper = screenHelper;
	}

	/**
	 * Creates an instance of UserRequestParams object with the parameters related with this device
	 * @param context
	 * @return
	 */
	public T getUserRequestParams(Context context)
	{
		T requestParams = null;
		try
		{
			// T needs a public no-argument constructor, or this returns null. Runtime exceptions
			// thrown while populating are not caught and reach the caller.
			Constructor<T> constructor = paramsClass.getConstructor();
			requestParams = constructor.newInstance();
			populateParams(requestParams, context);
		}
		catch(NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e)
		{
			requestParams = null;
		}

		return requestParams;
	}

	/**
	 * Populates the request parameters
	 *
	 * @param params UserRequestParams instance
	 * @param context Context for accessing device related info
	 */
	private void populateParams(T params, Context context)
	{
		// Each field is read independently, so the hour and the timestamp can fall on different
		// sides of an hour boundary.
		setTimezone(params);
		setTimestamp(params);
		setHour(params);
		setPackageName(params, context);
		setSdkVersion(params);
		setOsInfo(params);
		setDeviceInfo(params);
		setAdIdentifiers(params, context);
		setCarrierInfo(params, context);
		setConnectionInfo(params, context);
	}

	/**
	 * Sets the timezone parameter
	 * @param params
	 */
	private void setTimezone(final T params)
	{
		// This is a zone ID such as "America/Sao_Paulo", not an offset.
		params.mTimezone = TimeZone.getDefault().getID();
	}

	/**
	 * Sets the timestamp parameter
	 * @param params
	 */
	private void setTimestamp(final T params)
	{
		// Only the timestamp comes from timeProvider; a substituted TimeProvider does not change
		// the hour.
		params.mTimestamp = this.timeProvider.currentTimeMillis();
	}

	/**
	 * Sets the hour parameter
	 * @param params
	 */
	private void setHour(final T params)
	{
		// set hour
		params.mHour = TimeUtils.getCurrentHour();
	}

	/**
	 * Sets the package name parameter
	 * @param params
	 * @param context
	 */
	private void setPackageName(final T params, Context context)
	{
		// set package name
		params.mPackageName = context.getPackageName();
	}

	/**
	 * Sets the sdk version parameter
	 * @param params
	 */
	private void setSdkVersion(final T params)
	{
		// set sdk version
		params.mSdkVersionName = "3.3.10";
		// Derived from the version name as major*10000 + minor*100 + patch: 3.3.10 gives 30000 +
		// 300 + 10 = 30310. Keep both in step.
		params.mSdkCodeVersion = 30310;
	}

	/**
	 * Sets OS properties
	 * @param params
	 */
	private void setOsInfo(final T params)
	{
		// set OS info
		params.mOsName = "android";
		params.mOsVersionCode = Device.ANDROID_VERSION_CODE;
	}

	/**
	 * Sets the device properties
	 * @param params
	 */
	private void setDeviceInfo(final T params)
	{
		// set device info
		params.mDeviceModel = Device.MODEL;
		params.mDeviceManufacturer = Device.MANUFACTURER;
		params.mDeviceDesignName = Device.INDUSTRIAL_DESIGN_NAME;
		params.mScreenDensityRatio = this.screenHelper.getDensity();
	}

	/**
	 * Sets the ad identifiers parameters
	 * @param params
	 * @param context
	 */
	private void setAdIdentifiers(final T params, Context context)
	{
		// set IDs
		params.mGoogleAId = Device.getGoogleAdvertisingId(context);
		params.mAdIdentifier = Device.getAdOrDeviceId(context);
		params.mAdTrackingEnabled = Device.isAdTrackingEnabled(context);
		params.mNorneRaId = Device.getDeviceId(context);
	}

	/**
	 * Sets the carrier information parameters
	 * @param params
	 * @param context
	 */
	private void setCarrierInfo(final T params, Context context)
	{
		// set carrier info
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		params.mSimCountryISO = Device.getSimCountryIso(telephonyManager);
		params.mNetworkCountryISO = Device.getNetworkCountryIso(telephonyManager);
		params.mSimOperator = Device.getSimCarrierName(telephonyManager);
		params.mNetworkOperator = Device.getNetworkCarrierName(telephonyManager);
	}

	/**
	 * Sets the network connection status
	 * @param params
	 * @param context
	 */
	private void setConnectionInfo(final T params, Context context)
	{
		NetworkInfo activeNetwork = NetworkAccessTools.getActiveNetworkInfo(context);

		// When there is no active or connecting network, both connection fields keep whatever the
		// params class set by default.
		if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
		{
			// set connection type info if connected
			params.mConnectionType = String.valueOf(activeNetwork.getType());

			if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// This is the TelephonyManager network type number as text, for example "13" for
				// LTE.
				params.mMobileConnectionType = String.valueOf(activeNetwork.getSubtype());
			}
		}
	}

	/**
	 * Returns an object created with getUserRequestParams() after checking that it is not running on the main thread.
	 *
	 * @param context The Android Context for the application
	 * @return A new UserRequestParams object or null if there's any problem
	 */
	public T newParams(Context context)
	{
		// Only this entry point checks the thread; getUserRequestParams can be called from any
		// thread without a check.
		Validator.notMainThread("Get UserRequestParams");

		return getUserRequestParams(context);
	}
}
