package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;

/**
 * Abstract fragment that asks the system for the permissions passed in its arguments and hands the
 * outcome to onPermissionRequestCompleted. Its errors go to its own uncaughtException instead of
 * propagating.
 */
public abstract class PermissionsFragment extends NorneRaFragment implements Thread.UncaughtExceptionHandler
{
	// Constants -------------------------------------------------------------------------------------------------------

	private static final String TAG = Logger.makeTag(PermissionsFragment.class);

	/**
	 * Argument key under which the array of permissions to be requested is stored.
	 */
	public static final String EXTRA_PERMISSIONS = "DSAHJKFGSLIKJFGKUJ";

	/**
	 * Only results carrying this code are turned into granted and rationale arrays; any other code
	 * goes to the superclass.
	 */
	public static final int REQUEST_PERMISSIONS_CODE = 1;

	// Attributes ------------------------------------------------------------------------------------------------------

	private String[] permissions;

	// Methods ---------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments there is nothing to ask, so the hosting activity is closed and
		// permissions stays null.
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			permissions = bundle.getStringArray(EXTRA_PERMISSIONS);
		}
		else
		{
			finishActivity();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Null when arguments were missing or held no array under EXTRA_PERMISSIONS; nothing is
		// requested then.
		if (permissions != null)
		{
			try
			{
				requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
			}
			catch(Throwable e)
			{
				this.uncaughtException(Thread.currentThread(),e);
			}
		}
	}

	/**
	 * To be implemented by subclasses
	 *
	 * @param completed The array of completed permissions
	 * @param granted Whether each permission was granted
	 * @param showRationale Whether each permission may still be asked again
	 */
	public abstract void onPermissionRequestCompleted(final String[] completed,final boolean[] granted,final boolean[] showRationale);


	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		try
		{
			if(requestCode==REQUEST_PERMISSIONS_CODE)
			{
				// Both arrays line up index by index with the permissions array, and grantResults
				// is read at the same indices.
				final boolean[] granted=new boolean[permissions.length];
				final boolean[] showRationale = new boolean[permissions.length];
				for(int i=0;i<permissions.length;i++)
				{
					if(grantResults[i]== PackageManager.PERMISSION_GRANTED)
					{
						granted[i]=true;
						// A granted permission is marked true here, so it is never read as "do not
						// ask again".
						showRationale[i]=true;
					}
					else if(grantResults[i]==PackageManager.PERMISSION_DENIED)
					{
						granted[i]=false;
						// After a denial, a false here is what a listener can take as "do not ask
						// again". A result that is neither granted nor denied leaves both flags
						// false.
						showRationale[i]=ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
					}
				}
				onPermissionRequestCompleted(permissions,granted,showRationale);
			}
			else
			{
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			}
			// The hosting activity is finished whether or not the code matched, so every result
			// closes the permission screen.
			finishActivity();
		}
		catch(Throwable e)
		{
			this.uncaughtException(Thread.currentThread(),e);
		}
	}

	public static class IntentBuilder implements Serializable
	{
		private String[] permissions;
		private FragmentBuilder fragmentBuilder;

		public IntentBuilder permissions(String[] permissions)
		{
			this.permissions = permissions;
			return this;
		}

		public IntentBuilder fragmentBuilder(FragmentBuilder builder) {
            fragmentBuilder = builder;
            return this;
		}

		public Intent build(Context context)
		{
            Validator.notNull(permissions, "Permissions");
            Validator.notNull(fragmentBuilder,"Fragment Builder");
            Validator.notNull(context,"Context");

			Intent activityIntent = new Intent(context, NorneRaActivity.class);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
			// startActivity throws.
			if (!(context instanceof Activity))
			{
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			Bundle bundle=new Bundle();
			bundle.putStringArray(EXTRA_PERMISSIONS, permissions);
			activityIntent.putExtras(bundle);

			activityIntent.putExtra("Y2Y500DEYHIFAYWWFDWC", fragmentBuilder);

			return activityIntent;
		}
	}
}
