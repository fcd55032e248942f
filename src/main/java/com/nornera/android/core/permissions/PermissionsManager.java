package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves permission requests one at a time from a queue and records each permission's last known
 * status in shared preferences across requests.
 */
public class PermissionsManager implements PermissionsHandler
{

	private final String logTag=Logger.makeTag(PermissionsManager.class);

	private ArrayDeque<PermissionRequest> pendingRequests;
	private boolean requestInProgress;
	private FragmentBuilder fragmentBuilder;
	private ErrorNotifier errorNotifier;

	public PermissionsManager(ErrorNotifier errorNotifier,FragmentBuilder fragmentBuilder)
	{
		this.errorNotifier=errorNotifier;
		this.fragmentBuilder=fragmentBuilder;
		pendingRequests=new ArrayDeque<>();
		requestInProgress=false;
	}

	@Override
	public void requestPermissions(final Context context, final String[] permissions, final boolean showRationale, final PermissionsListener listener)
	{
		// Always execute in main thread because we might launch an activity from this thread
		ThreadPool.executeInMain(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Later steps, including the completion callback, read the context back
					// through AppContext.get() and not through this parameter.
					AppContext.set(context);
					PermissionRequest request=new PermissionRequest(permissions, listener, showRationale);
					pendingRequests.add(request);
					// While a request is in progress, new requests only wait in the queue;
					// finishCurrentRequest starts the next one.
					if(!requestInProgress)
					{
						processQueue();
					}
				}
				catch(Throwable e)
				{
					errorNotifier.notifyError(logTag,e,Environment.CoreModulesManager.PERMISSIONS);
				}
			}
		});
	}

	@Override
	public boolean isPermissionDeniedForever(Context context,String permission)
	{
		return getSavedStatus(context,permission)==PermissionStatus.DENIED_FOREVER.getValue();
	}

	@Override
	public boolean isPermissionEnabled(Context context, String permission)
	{
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onPermissionRequestCompleted(String[] completed, boolean[] granted, boolean[] showRationale) {
		try
		{
			// The head of the queue is the request in progress; it stays there until
			// finishCurrentRequest polls it.
			PermissionRequest request=pendingRequests.peek();
			Context context = AppContext.get();
			if(request!=null)
			{
				for(int i=0;i<completed.length;i++)
				{
					// processQueue put an entry for every permission of the request, including the
					// ones sent to the dialog.
					boolean isPrevsPermissionEnabled = request.results.get(completed[i]).isAuthorized();

					if(granted[i])
					{
						saveStatus(context, completed[i], PermissionStatus.GRANTED);
						PermissionResult result = new PermissionResult(true, !isPrevsPermissionEnabled);
						request.results.put(completed[i], result);
					}
					else if(showRationale[i]){
						saveStatus(context, completed[i], PermissionStatus.DENIED);
						PermissionResult result = new PermissionResult(false, isPrevsPermissionEnabled);
						request.results.put(completed[i], result);
					}
					else
					{
						// Saved as DENIED_FOREVER, so processQueue leaves this permission out of
						// later dialogs.
						saveStatus(context, completed[i], PermissionStatus.DENIED_FOREVER);
						PermissionResult result = new PermissionResult(false, isPrevsPermissionEnabled);
						request.results.put(completed[i], result);
					}
				}
			}
			finishCurrentRequest();
		}
		catch(Throwable e)
		{
			errorNotifier.notifyError(logTag,e,Environment.CoreModulesManager.PERMISSIONS);
		}
	}

	private void processQueue()
	{
		if(!pendingRequests.isEmpty())
		{
			// When the SDK version or the permissions module is not valid, the request completes
			// without asking, and its listener gets empty results.
			if(Validator.isValidSDKVersion() && Environment.CoreModulesManager.PERMISSIONS.isValid())
			{
				PermissionRequest request=pendingRequests.peek();

				requestInProgress=true;

				ArrayList<String> filteredPermissions=new ArrayList<>(request.permissions.length);
				int status;
				Context context = AppContext.get();
				for(String permission:request.permissions)
				{

					status = getSavedStatus(context,permission);
					// Permissions already held are saved as GRANTED even if an earlier status said
					// otherwise, since they may have been granted outside this manager.
					if(isPermissionEnabled(context,permission))
					{
						if(status!=PermissionStatus.GRANTED.getValue())
						{
							saveStatus(context,permission,PermissionStatus.GRANTED);
						}

						PermissionResult result = new PermissionResult(true, false);
						request.results.put(permission, result);
					}
					else
					{

						// Below Android M nothing can be asked at runtime. Permissions saved as
						// DENIED_FOREVER, or requests made without showRationale, are also only
						// reported as not granted.
						if(isRuntimePermissionSupported())
						{
							if(status!=PermissionStatus.DENIED_FOREVER.getValue()&&request.showRationale)
							{
								filteredPermissions.add(permission);
							}
						}

						request.results.put(permission,new PermissionResult(false,false));
					}
				}

				// If nothing is left to ask, the listener is answered at once, without opening the
				// activity.
				if(filteredPermissions.isEmpty())
				{
					finishCurrentRequest();
				}
				else
				{
					startPermissionsActivity(context,filteredPermissions.toArray(new String[filteredPermissions.size()]));
				}
			}
			else
			{
				finishCurrentRequest();
			}
		}
	}

	private void startPermissionsActivity(final Context context, final String[] permissions)
	{
		try
		{
			// Start the permissions request activity
			context.startActivity(new PermissionsFragment.IntentBuilder()
					.permissions(permissions)
					.fragmentBuilder(fragmentBuilder)
					.build(context));
		}
		catch(Exception e)
		{
			Log.e(logTag, "Could not create Intent from PermissionsFragment.IntentBuilder", e);
			errorNotifier.notifyError(logTag,e,Environment.CoreModulesManager.PERMISSIONS);
			finishCurrentRequest();
		}
	}

	private boolean isRuntimePermissionSupported()
	{
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
	}

	private void finishCurrentRequest()
	{
		// The listener is posted to the main thread, so it runs after this call returns and not
		// inside it.
		final PermissionRequest request=pendingRequests.poll();

		if(request!=null)
		{
			ThreadPool.postOnMain(new Runnable()
			{
				@Override
				public void run()
				{
					PermissionsListener listener=request.listener;
					if(listener!=null)
					{
						listener.onPermissionRequestCompleted(request.results);
					}
				}
			});
		}

		// Cleared before processQueue so the next queued request can set it again.
		requestInProgress=false;
		processQueue();
	}

	// Stuff needed to persist permission status across requests
	private static SharedPreferencesManager.Entry getPreferences(Context context)
	{
		return SharedPreferencesManager
				.getInstance(context)
				.getEntry("com.nornera.android.core.permissions.PermissionsManager");
	}

	private static void saveStatus(Context context,String permission,PermissionStatus status)
	{
		getPreferences(context).put(permission,status.getValue()).commit();
	}

	private static int getSavedStatus(Context context,String permission)
	{
		return getPreferences(context).getInt(permission, PermissionStatus.NOT_ASKED.getValue());
	}

	/**
	 * Stored in preferences as plain ints, so changing a value would misread statuses already
	 * saved. NOT_ASKED is what a missing key reads as.
	 */
	private enum PermissionStatus
	{
		NOT_ASKED(-2),
		DENIED_FOREVER(-1),
		DENIED(0),
		GRANTED(1);

		private final Integer value;

		PermissionStatus(int value)
		{
			this.value=value;
		}

		public Integer getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return value.toString();
		}

	}

	// Auxiliary classes -----------------------------------------------------------------------------------------------

	private class PermissionRequest
	{
		private String[] permissions;
		private PermissionsListener listener;
		private HashMap<String,PermissionResult> results;
		private boolean showRationale;

		PermissionRequest(String[] permissions, PermissionsListener listener, boolean showRationale)
		{
			this.permissions = permissions;
			this.listener=listener;

			results=new HashMap<String,PermissionResult>();
			this.showRationale = showRationale;
		}
	}
}
