package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Utils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

/**
 * Handler object that deals with everything related with the user's applications.
 * This manager syncs the currently installed apps on the device with the ones stored on shared preferences
 * in order to detect changes. The stored apps are encrypted, or Base64-encoded if encryption fails.
 * It also keeps the timestamp of the last time the apps were uploaded, so uploads can be limited to at most
 * once per a given amount of time.
 */
public class UserApplicationsManagerImpl implements UserApplicationsManager
{

	private static final String TAG=Logger.makeTag(UserApplicationsManager.class);

	/**
	 * Read again by each thereWereChanges call, so apps installed or removed since count;
	 * getUserApplications reuses the last read.
	 */
	private Set<String> cachedApplications;

	/**
	 * Creates a new UserApplicationsManager instance
	 * @param context App's context
	 */
	public UserApplicationsManagerImpl(Context context)
	{
		AppContext.set(context);
	}

	/**
	 * The list and the upload time are saved before returning, so the next thereWereChanges call
	 * compares against what was just returned. The returned set is Base64 of the plain names, not
	 * the stored form.
	 */
	@Override
	public synchronized UserApplications getUserApplications()
	{
		// Get the current apps
		Set<String> currentApps=getInstalledApplications();

		// Save this current apps and update the upload time
		saveApplications(currentApps);
		saveLastUploadTime(System.currentTimeMillis());

		// Encode them and return object containing them
		Set<String> applications=new HashSet<String>();

		Base64Utils.encode(currentApps, applications);

		return new UserApplications(applications);
	}

	@Override
	public boolean isTimeForUploading(long minTimeGapInMillis)
	{
		// With no saved time the last upload reads as 0, so the first check is true for any
		// realistic gap. If the clock is set back, the difference can go negative and this returns
		// false.
		return (System.currentTimeMillis()-getLastUploadTime()) >= minTimeGapInMillis;
	}

	@Override
	public boolean thereWereChanges()
	{
		boolean changesOccurred;
		Set<String> savedApplications=getSavedApplications();
		cachedApplications=null;
		Set<String> installedApplications=getInstalledApplications();

		changesOccurred=!Utils.equals(savedApplications,installedApplications);

		return changesOccurred;
	}

	long getLastUploadTime()
	{
		SharedPreferencesManager.Entry userAppsPreferences=getPreferences();
		return userAppsPreferences.getLong("p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld", 0L);
	}

	void saveLastUploadTime(long time)
	{
		SharedPreferencesManager.Entry userAppsPreferences=getPreferences();
		userAppsPreferences
				.put("p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld",time)
				.commit();
	}


	Set<String> getSavedApplications()
	{
		Set<String> applications=null;

		SharedPreferencesManager.Entry appsPreferences=getPreferences();
		// Null means nothing was ever saved. An unknown type or a failed decryption gives an empty
		// or partial set instead.
		Set<String> encodedApplications = appsPreferences.getStringSet("1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI",null);

		if(encodedApplications!=null)
		{
			// Setup the destination variable where we are going to decrypt the strings
			applications=new HashSet<String>();

			// Type 1 is encrypted and type 2 is Base64, matching the values saveApplications
			// writes. A missing type is read as encrypted.
			switch(appsPreferences.getInt("ac4rgty56p6d6ytreyhnbab9l4esd",1))
			{
				case 1:
				{
					try
					{
						CryptographyUtils.decrypt(encodedApplications, applications);
					}
					catch(GeneralSecurityException e)
					{
					}
					break;
				}
				case 2:
				{
					Base64Utils.decode(encodedApplications, applications);
					break;
				}
				default:
				{
					break;
				}
			}
		}

		return applications;
	}

	/**
	 * Encrypts the set of applications and saves it in SharedPreferences
	 *
	 * @param applications A set of installed apps
	 */
	void saveApplications(Set<String> applications)
	{
		// Prepare encrypted apps set
		Set<String> encryptedApplications = new HashSet<String>();
		int encryptionType;

		// Encrypt apps or if something happens encode them with Base64 at least
		try
		{
			CryptographyUtils.encrypt(applications, encryptedApplications);
			encryptionType = 1;
		}
		catch(Exception e)
		{
			Base64Utils.encode(applications, encryptedApplications);
			encryptionType = 2;
		}

		// Save encrypted apps in corresponding shared preferences
		getPreferences()
				.put("1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI", encryptedApplications)
				.put("ac4rgty56p6d6ytreyhnbab9l4esd", encryptionType)
				.commit();
	}

	/**
	 * Gets all the installed applications on the device
	 *
	 * @return Set containing the installed applications
	 */
	private Set<String> getInstalledApplications()
	{
		if(cachedApplications==null)
		{
			cachedApplications=Device.getInstalledPackageNames(AppContext.get());
		}

		return cachedApplications;
	}

	/**
	 * Returns the shared preferences to be used by this manager
	 *
	 * @return A reference to the shared preferences
	 */
	private SharedPreferencesManager.Entry getPreferences()
	{
		return SharedPreferencesManager.getInstance(AppContext.get()).getEntry("rdekg1aun5ayM7a5tgafDmr4evsaU");
	}
}
