/*
 * Starts the game on Android: it configures the app, sets up interstitial and rewarded video ads,
 * reads shop item settings from remote config, builds a consent form, and then passes the game a
 * set of callback objects before starting it. The shared flags adShowing, showAdWhenLoaded,
 * rewardedVideoLoaded and showInterstitialPending link the game's ad requests to the ad listeners.
 * A show request that finds no ready ad sets showAdWhenLoaded, and the next load callback then
 * shows the ad. A close after an opened or completed ad grants the game's pending reward. The
 * consent choice saved in private preferences decides whether ad requests carry the npa extra.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.fennenex.apalhetaperdida.Backend.BoosterSet;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.ShopItem;
import br.com.fennenex.apalhetaperdida.Enums.Language;

import compat.ColorResolver;
import configsettings.FetchSettings;
import app.info.AppInfo;
import services.Analytics;
import services.AnalyticsBase;
import services.Notifier;
import services.VideoAds;
import rewarded.RewardInfo;
import rewarded.RewardedVideo;
import rewarded.RewardedVideoListener;
import app.core.ClockSource;
import app.core.GamesServicesManager;
import app.core.NotificationScheduler;
import support.ContextInstaller;
import v4.AsyncResult;
import v4.CompletionListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ads.AdEventListener;
import ads.AdQuery;
import ads.AdsRuntime;
import ads.FullScreenAd;

/**
 * Serves as both the VideoAds and the Notifier passed into MainGame.initInstance. Its service
 * lifecycle hooks have empty bodies.
 */
public class AndroidLauncher extends AndroidApplication implements VideoAds, Notifier {

	private GamesServicesManager platformHelper;
	/**
	 * Set when an interstitial opens or a rewarded video completes. The close callbacks grant the
	 * pending reward only while this is true, then clear it.
	 */
	private boolean adShowing = false;
	/**
	 * Shared by both ad types. A show request that found no ready ad sets this, and whichever load
	 * callback fires next clears it and shows its ad.
	 */
	private boolean showAdWhenLoaded = false;
	/**
	 * True after a rewarded load callback and false after completion, close or load failure.
	 * showRewardedVideo requires both this and isLoaded before it shows the ad.
	 */
	private boolean rewardedVideoLoaded = false;
	/**
	 * Marks an interstitial requested through showInterstitial, so onAdOpened resets the game
	 * timer and counts the interstitial only once per request.
	 */
	private boolean showInterstitialPending = false;
	private FullScreenAd interstitialAd;
	private RewardedVideo rewardedAd;
	private MainGame game;
	private SharedPreferences consentPrefs;
	/**
	 * Shop item settings parsed from remote config JSON. The values present during onCreate are
	 * the ones handed to BoosterSet; the later fetch listener reassigns these fields.
	 */
	private ShopItem jarroConfig;
    private ShopItem porcoConfig;
    private ShopItem cofreConfig;
    private ShopItem caseConfig;
    private ShopItem hiperEnergyConfig;
	/**
	 * Refreshed by updateAnalyticsParams before interstitial loads and before the rewarded reload.
	 */
	private HashMap<String, String> analyticsParams = new HashMap<>();
	/**
	 * Passed as forceDeviceLanguage. It starts true and updateAnalyticsParams switches it to
	 * false, so only the first refresh is forced to use the device language.
	 */
	private boolean useDeviceLanguage = true;

	/**
	 * Uses the app name, the launcher and notif icons, and the orange colour, resolved once for
	 * each of the two colour slots. It is static, so it needs only a Context.
	 */
	public static AppInfo createNotificationConfig(Context context) {
		return new AppInfo(
				context.getResources().getString(R.string.app_name),
				R.mipmap.ic_launcher,
				R.drawable.notif,
				R.mipmap.ic_launcher,
				ColorResolver.getColor(context, R.color.orange),
				ColorResolver.getColor(context, R.color.orange)
		);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read by both ad load methods and written by the consent form listener under the key
		// consentKey.
		consentPrefs = getSharedPreferences("consentStatus", MODE_PRIVATE);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Requests four samples per pixel for multisample anti-aliasing. The wakelock keeps the
		// screen on while the game runs.
		config.numSamples = 4;
		config.useWakelock = true;
		// Masks the application flags with FLAG_DEBUGGABLE; any nonzero result means a debuggable
		// build. The result is passed to MainGame.
		boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		// Firebase is initialized before FirebaseRemoteConfig.getInstance is called further down.
		FirebaseApp.initializeApp(getApplicationContext());
		platformHelper = new GamesServicesManager(this);
        // The ads runtime is initialized before the interstitial and rewarded objects are created
        // from it.
        AdsRuntime.initialize(this);
		interstitialAd = new FullScreenAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		interstitialAd.setAdListener(new AdEventListener () {
			@Override
			public void onAdLoaded() {
				Log.d("Admob", "onAdLoaded");
				// Honours a show request that arrived before the ad was ready. The flag is cleared
				// first so that a later load does not show the ad again.
				if (showAdWhenLoaded) {
					showAdWhenLoaded = false;
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int i) {
				Log.d("Admob", "onAdFailedToLoad");
				// Even when the interstitial fails to load, the game is paused and still gets
				// grantPendingReward, so its flow continues without the ad.
				if(game == null) return;
                if(game.getAnalyticsTracker() != null) {
                    game.getAnalyticsTracker().logEvent("rewardedVideo", "interstitial", "failed", null);
                }
				game.pauseScreens();
				game.grantPendingReward();
			}

			@Override
			public void onAdOpened() {
				Log.d("Admob", "onAdOpened");
				if(game != null) {
					if(game.getAnalyticsTracker() != null) {
						game.getAnalyticsTracker().logEvent("rewardedVideo", "interstitial", "show", null);
					}
					// Only an open caused by showInterstitial resets the timer and counts.
					// Clearing the flag keeps a second open from counting twice.
					if(showInterstitialPending) {
						showInterstitialPending = false;
						game.resetTimer();
						game.incrementInterstitialCount();
					}
				}
				// Lets onAdClosed know the ad was actually shown, so the reward is granted only
				// then.
				adShowing = true;
			}

			@Override
			public void onAdClosed() {
				Log.d("Admob", "onAdClosed");
				if(game != null) {
                    game.pauseScreens();
                    if (adShowing) game.grantPendingReward();
                }
				adShowing = false;
			}

			@Override
			public void onAdClicked() {
				Log.d("Admob", "onAdClicked");
			}

			@Override
			public void onAdLeftApplication() {

			}
		});
		rewardedAd = AdsRuntime.getRewardedVideo(this);
		loadRewardedAd();
		rewardedAd.setListener(new RewardedVideoListener () {
			@Override
			public void onRewardedVideoAdLoaded() {
				Log.d("Admob", "onRewardedVideoAdLoaded");
				// Same deferred-show handling as the interstitial: a pending request shows the
				// video as soon as it loads.
				if(showAdWhenLoaded){
					showAdWhenLoaded = false;
					rewardedAd.show();
				}
				rewardedVideoLoaded = true;
			}

			@Override
			public void onRewardedVideoStarted() {
				Log.d("Admob", "onRewardedVideoStarted: ");
				if(game != null)game.hideDialogs();
			}

			@Override
			public void onRewardedVideoCompleted() {
				Log.d("Admob", "onRewardedVideoCompleted: ");
                game.getAnalyticsTracker().logEvent("rewardedVideo", "video", "completed", null);
                rewardedVideoLoaded = false;
				// The reward depends on completion. If the player closes the video before
				// onRewardedVideoCompleted, adShowing stays false and the close grants nothing.
				adShowing = true;
			}

			@Override
			public void onRewarded(RewardInfo reward) {

			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				Log.d("Admob", "onRewardedVideoAdClosed: ");
                rewardedVideoLoaded = false;
				// Pauses screens on every close, but grants the pending reward only after a
				// completed video; adShowing is then reset for the next video.
				if(game != null){
                    game.pauseScreens();
                    if(adShowing) game.grantPendingReward();
                }
                adShowing = false;
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				Log.d("Admob", "onRewardedVideoAdFailedToLoad ");
				rewardedVideoLoaded = false;
				if(game == null) return;
                if(game.getAnalyticsTracker() != null) {
                    game.getAnalyticsTracker().logEvent("rewardedVideo", "video", "load_failed", null);
                }
				if(rewardedAd.isLoaded()){
					refreshAnalyticsParams(useDeviceLanguage);
					loadRewardedAd();
				}
			}
		});
		// Forwards each Analytics method unchanged to AnalyticsHub; getTracker returns the hub's
		// tracker.
		AnalyticsHub analyticsHub = new AnalyticsHub(this);
        Analytics analytics = new Analytics() {
            @Override
            public AnalyticsBase getTracker() {
                return analyticsHub.getTracker();
            }

            @Override
            public void setUserProperty(String key, String value) {
                analyticsHub.setUserProperty(key, value);
            }

            @Override
            public void logAdEvent(String category, String action, String label, float progress, int value) {
                analyticsHub.logAdEvent(category, action, label, progress, value);
            }

            @Override
            public void logEvent(String category, String action, String label, Long value) {
                analyticsHub.logEvent(category, action, label, value);

            }

            @Override
            public void logScreen(String screen) {
                analyticsHub.logScreen(screen);
            }

            @Override
            public void logPurchase(String category, String action, String label) {
                analyticsHub.logPurchase(category, action, label);
            }

            @Override
            public void logPurchaseMoney() {
				analyticsHub.logPurchaseMoney();
            }
        };
		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		final Gson gson = new GsonBuilder().create();
		FetchSettings.Builder configBuilder = new FetchSettings.Builder();
		// 12 hours converts to 43,200 seconds as the minimum interval between fetches.
		configBuilder.setMinimumFetchInterval(TimeUnit.HOURS.toSeconds(12));
		remoteConfig.t(configBuilder.build());
		remoteConfig.u(R.xml.remote_products);
		// Reparses the five items only when the task succeeds and its result is TRUE. Missing or
		// empty strings leave the earlier values in the fields.
		remoteConfig.i().addCompletionListener(new CompletionListener<Boolean>() {
			@Override
			public void onComplete(AsyncResult<Boolean> task) {
				if(task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
					String jarro = remoteConfig.getString("jarro_custom");
					if (jarro != null && !jarro.isEmpty()) {
                        jarroConfig = gson.fromJson(jarro, ShopItem.class);
                    }
					String porco = remoteConfig.getString("porco_custom");
					if (porco != null && !porco.isEmpty()) {
                        porcoConfig = gson.fromJson(porco, ShopItem.class);
                    }
					String cofre = remoteConfig.getString("cofre_custom");
					if (cofre != null && !cofre.isEmpty()) {
                        cofreConfig = gson.fromJson(cofre, ShopItem.class);
                    }
					String brief = remoteConfig.getString("case_custom");
					if (brief != null && !brief.isEmpty()) {
                        caseConfig = gson.fromJson(brief, ShopItem.class);
                    }
					String hiperEnergy = remoteConfig.getString("hiper_energy_custom");
					if (hiperEnergy != null && !hiperEnergy.isEmpty()) {
						hiperEnergyConfig = gson.fromJson(hiperEnergy, ShopItem.class);
					}
				}
			}
		});
		// Reads the current values synchronously, before the asynchronous task above completes.
		// These are the values in place when BoosterSet is built; here only null is checked, not
		// empty.
		String jarro = remoteConfig.getString("jarro_custom");
		if(jarro != null){
			jarroConfig = gson.fromJson(jarro, ShopItem.class);
        }
		String porco = remoteConfig.getString("porco_custom");
		if(porco != null) {
			porcoConfig = gson.fromJson(porco, ShopItem.class);
        }
		String cofre = remoteConfig.getString("cofre_custom");
		if(cofre != null) {
			cofreConfig = gson.fromJson(cofre, ShopItem.class);
        }
		String brf = remoteConfig.getString("case_custom");
		if(brf != null) {
			caseConfig = gson.fromJson(brf, ShopItem.class);
        }
		String he = remoteConfig.getString("hiper_energy_custom");
		if(he != null) {
			hiperEnergyConfig = gson.fromJson(he, ShopItem.class);
		}
		// If the URL fails to parse, the error is printed and privacyUrl stays null when the form
		// is built.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("https://www.game.example/privacy-policy.html");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		final ConsentForm form = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						System.out.println("Consent Status: " + consentStatus);
						System.out.println("User Prefers Ad Free: " + userPrefersAdFree);
						SharedPreferences.Editor sp = consentPrefs.edit();
						// Stores true only for NON_PERSONALIZED. Any other status stores false,
						// and ad loads then send no npa extra.
						sp.putBoolean("consentKey", consentStatus == ConsentStatus.NON_PERSONALIZED);
						sp.apply();
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						System.out.println("Error: " + errorDescription);
					}

					@Override
					public void c() {

					}

					@Override
					public void d() {

					}
				})
				.j()
				.i()
				.build();
		form.m();
		// Built from whatever the five fields hold at this point in onCreate.
		BoosterSet boosterSet = new BoosterSet(jarroConfig, porcoConfig, cofreConfig, caseConfig, hiperEnergyConfig);
		game = MainGame.initInstance(Application.ApplicationType.Android, platformHelper, new ClockSource(), new NotificationScheduler(this), new MainGame.AdsHandler() {
			@Override
			public void preloadRewardedVideo(String id) {
				loadRewardedAd();
			}

			@Override
			public void loadInterstitial() {
				// Only preloads: clearing showAdWhenLoaded keeps the coming load callback from
				// showing the ad. A load starts only when none is already loaded.
				showAdWhenLoaded = false;
				refreshAnalyticsParams(useDeviceLanguage);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(!interstitialAd.isLoaded()){
							loadInterstitialAd();
						}
					}
				});
			}

			@Override
			public void showRewardedVideo() {
				// Clears the interstitial marker, so an interstitial that opens later is not
				// counted as one requested through showInterstitial.
				showInterstitialPending = false;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Shows the video only when both the flag and the ad agree it is loaded.
						// Otherwise it requests a load and leaves the show to
						// onRewardedVideoAdLoaded.
						if (rewardedVideoLoaded && rewardedAd.isLoaded()) {
							rewardedAd.show();
						} else {
							showAdWhenLoaded = true;
							loadRewardedAd();
						}
					}
				});
			}

			@Override
			public void showInterstitial() {
				showInterstitialPending = true;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// When no interstitial is ready, it loads one without auto-show and pauses
						// the game right away. showInterstitialPending stays true, so the next
						// open is still counted.
						if (interstitialAd.isLoaded()) {
							showAdWhenLoaded = false;
							interstitialAd.show();
						} else {
							showAdWhenLoaded = false;
							refreshAnalyticsParams(useDeviceLanguage);
							loadInterstitialAd();
							game.pauseScreens();
						}
					}
				});
			}

			@Override
			public void checkConsent(final Runnable runnable) {
				final String[] publisherIds = {"pub-0000000000000000"};
				ConsentInformation consentInformation = ConsentInformation.getInstance(AndroidLauncher.this);
				// Asks for the consent status of the single listed publisher ID. The form is
				// opened only when h() returns true and the status is UNKNOWN.
				consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(ConsentStatus consentStatus) {
						if (ConsentInformation.getInstance(AndroidLauncher.this).h()) {
							if (consentStatus == ConsentStatus.PERSONALIZED) {
								System.out.println("GDPR Result: Personalized");

							} else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
								System.out.println("GDPR Result: Non-Personalized");

							} else if (consentStatus == ConsentStatus.UNKNOWN) {
								System.out.println("GDPR Result: Unknown");
								form.n();
							}
						}
					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						// User's consent status failed to update.
					}
				});
			}
		}, null, new MainGame.StatusProvider() {
			@Override
			public float getVolume() {
				// Music stream volume as a fraction of its maximum; for example, 7 of 15 gives
				// about 0.467.
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				float actualVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				return actualVolume/maxVolume;
			}

			@Override
			public boolean isHeadsetConnected() {
				return isHeadphonesConnected(AndroidLauncher.this);
			}

			@Override
			public boolean shouldMute() {
				return false;
			}
		}, new MainGame.LanguageProvider() {
			@Override
			public String getDeviceLanguage() {
				// Returns the default locale's language as a display name, such as "English", not
				// a code.
				return Locale.getDefault().getDisplayLanguage();
			}
		}, analytics, null, this, this, isDebuggable, boosterSet);
		// Starts the libGDX application with the game and the configuration built at the top of
		// onCreate.
		initialize(game, config);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, once the activity has its base context.
		ContextInstaller.install(this);
	}

	@Override
	public void openPrivacyPolicy() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://www.game.example/privacy-policy.html"));
		startActivity(i);
	}

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// Forwards every activity result to the games services helper after the default handling.
		platformHelper.onActivityResult(request, response, data);
	}

	@Override
	public void prepareServices() {

	}

	@Override
	public void refreshServices() {

	}

	@Override
	public void releaseServices() {

	}

	@Override
	public void pauseServices() {

	}

	@Override
	public void resumeServices() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// The game is disposed while the activity is still intact, before the superclass tears it
		// down.
		game.dispose();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The platform helper's start and stop are paired with the activity's start and stop; on
		// stop it is called before super.onStop.
		platformHelper.onStart();
	}

	@Override
	protected void onStop() {
		platformHelper.onStop();
		super.onStop();
	}

	private void loadInterstitialAd(){
		Log.d("AD_NETWORK", "Requested from " + interstitialAd.getAdapterClassName());
		//handle GDPR consent
		boolean consentResult = consentPrefs.getBoolean("consentKey", false);
		if(consentResult){
			Bundle b = new Bundle();
			b.putString("npa", "1");
			interstitialAd.loadAd(new AdQuery.Builder()
					.addNetworkExtras(com.google.ads.mediation.admob.AdMobAdapter.class, b)
					.setChildDirected(true)
					.build());
		}else{
			interstitialAd.loadAd(new AdQuery.Builder()
					.setChildDirected(true)
					.build());
		}
	}
	private void loadRewardedAd(){
		//handle GDPR consent
		boolean consentResult = consentPrefs.getBoolean("consentKey", false);
		// Same consent handling as loadInterstitialAd, but the ad unit ID is passed with each load
		// call instead of being set on the object.
		if(consentResult) {
			Bundle b = new Bundle();
			b.putString("npa", "1");
			rewardedAd.loadAd("ca-app-pub-0000000000000000/2222222222", new AdQuery.Builder()
					.addNetworkExtras(AdMobAdapter.class, b)
					.setChildDirected(true)
					.build());
		}
		else {
			rewardedAd.loadAd("ca-app-pub-0000000000000000/2222222222", new AdQuery.Builder()
					.setChildDirected(true)
					.build());
		}
	}
	/**
	 * Only delegates to updateAnalyticsParams with the same argument.
	 */
	private void refreshAnalyticsParams(boolean forceDeviceLanguage){
		updateAnalyticsParams(forceDeviceLanguage);
	}

	private void updateAnalyticsParams(boolean forceDeviceLanguage){
		analyticsParams.put("versao_app", "1.0.24");
		analyticsParams.put("versao_os", String.valueOf(Build.VERSION.SDK_INT));
		// Uses the device language code when forced, when no language has been chosen, or when the
		// game has none. That branch also sets useDeviceLanguage to false. For example, a first
		// call stores the device code, such as "en"; a later call with a chosen "Español" stores
		// "es".
		if(forceDeviceLanguage || !SaveManager.getInstance().isLanguageChosen() || GameContext.getInstance().getLanguage() == null) {
			useDeviceLanguage = false;
			analyticsParams.put("idioma_aparelho", Locale.getDefault().getLanguage());
		}
		else analyticsParams.put("idioma_aparelho", toLanguageCode(GameContext.getInstance().getLanguage().getName()));
	}

	private String toLanguageCode(String languageName){
		// Upper-cases the name before matching. The Portuguese spellings and any unmatched name
		// fall through to the default, "pt"; "english" becomes "ENGLISH" and maps to "en".
		switch (languageName.toUpperCase()){
			case "PORTUGUÊS":
			case "PORTUGUES":
			case "PORTUGUÉS":
			case "PORTUGUESE":
			default:
				return "pt";
			case "INGLÉS":
			case "INGLÊS":
			case "INGLES":
			case "ENGLISH":
				return "en";
			case "ESPAÑOL":
			case "ESPANOL":
			case "ESPANHOL":
			case "SPANISH":
				return "es";
		}
	}

	private boolean isHeadphonesConnected(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Without an AudioManager, the method reports no headphones.
		if (am == null) return false;
		// Below API 23 it checks the AudioManager's wired and Bluetooth flags. From 23 on it scans
		// the output devices and returns true at the first wired headphone, wired headset, A2DP or
		// SCO device.
		if (Build.VERSION.SDK_INT < 23) {
			return am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
		} else {
			final AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			for (int i = 0; i < devices.length; i++) {
				AudioDeviceInfo device = devices[i];
				if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
						|| device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
						|| device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
						|| device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When a configuration change arrives while audio is disabled, it resets the language from
		// the device's display language and re-enables audio, then does the default handling.
		if(!GameContext.getInstance().isAudioEnabled()) {
			game.setLanguage(Language.fromName(Locale.getDefault().getDisplayLanguage()), false);
			GameContext.getInstance().enableAudio();
		}
		super.onConfigurationChanged(newConfig);
	}
}
