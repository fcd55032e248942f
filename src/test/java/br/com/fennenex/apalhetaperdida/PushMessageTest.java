/*
 * Robolectric tests that feed push messages through the app and check the notification they post:
 * its channel, its title and text in English, where a tap on it leads, and that dismissal or
 * expiry clears it. They also check that a new Firebase token gets saved. Before each test,
 * `setUp` nulls the cached Firebase instances, registers the notification channels and keeps a
 * shadow of the notification manager, which every test reads. Taps go through `tapAndFollowProxy`,
 * which first empties the queue of started activities so that it returns only what the tap opened.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.fennenex.apalhetaperdida.Services.InstanceIdListenerService;

import app.core.NotificationScheduler;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages as Firebase hands them to the app's services, and where a tap on one leads. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    /**
     * Shadow of the system notification manager, taken anew for each test; it keeps every
     * notification posted and cancelled.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // This runs first so that no FirebaseApp or FirebaseInstanceId cached by an earlier test,
        // in the same JVM, reaches this one.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        // The app has run before: its notification channels are registered.
        new NotificationScheduler(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aMessageShowsInTheUsersLanguageAndATapOpensItsLink() throws Exception {
        // Both a Portuguese and an English title and message are sent, and the English ones are
        // expected to be shown, so the test locale must be English.
        Device.push("tag=news", "title=Novidade", "title_en=News", "message=Um acorde novo", "message_en=A new chord", "url=https://www.game.example/news");

        // Each push in these tests is looked up under id 2812, so each new push replaces the
        // previous notification.
        Notification shown = notifications.getNotification(2812);
        assertNotNull("the push showed nothing", shown);
        assertEquals("pushChannel", shown.getChannelId());
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new chord", shown.extras.getString(Notification.EXTRA_TEXT));

        Intent opened = tapAndFollowProxy(shown);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.game.example/news", opened.getDataString());

        // Dismissed, it is cleared.
        Device.push("title=Outra", "message=Mensagem");
        Notification other = notifications.getNotification(2812);
        // Sending the delete intent acts as the user swiping the notification away; idling the
        // main looper delivers it before the check.
        other.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(2812));

        // A message with an A/B test shows the text of the variant drawn (the only one here).
        Device.push("title=Novidade", "title_en=News", "message=Um acorde novo", "teste_ab=[{\"ratio\": \"1\", \"title_en\": \"Fresh news\"}]");
        // The A/B list has one variant with ratio "1", so the draw must pick it, and its title_en
        // "Fresh news" wins over the message's own "News".
        assertEquals("Fresh news", notifications.getNotification(2812).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTapOpensTheStoreWhenTheMessageAsksForANewerVersionOrElseTheGame() throws Exception {
        // The app is version 24; the message targets version 25 (and its link is no web address).
        Device.push("title=Atualize", "message=Nova versão", "target_version=25", "url=not a link");
        // Target version 25 is above the app's 24, so the tap opens the store page for the
        // package, and the unusable url is not followed.
        Intent store = tapAndFollowProxy(notifications.getNotification(2812));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.com.fennenex.apalhetaperdida", store.getDataString());

        Device.push("title=Volte", "message=Seu case abriu", "target_version=24");
        // A target equal to the app's version opens the game's launcher activity instead of the
        // store.
        Intent game = tapAndFollowProxy(notifications.getNotification(2812));
        assertEquals(AndroidLauncher.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void anExpiredMessageIsNotShownAndAnotherIsClearedWhenItExpires() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // expiration_date is in seconds since 1970: 2001 is past, 2100 to come.
        Device.push("title=Promo", "message=Acabou", "expiration_date=1000000000");
        // 1000000000 seconds is already past, so nothing is posted and, next line, no alarm is
        // set.
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        Device.push("title=Promo", "message=Hoje", "expiration_date=4102444800");
        assertNotNull(notifications.getNotification(2812));
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm fires at the expiry converted to milliseconds: 4102444800 s × 1000 =
        // 4102444800000 ms.
        assertEquals(4102444800000L, alarms.get(0).getTriggerAtMs());
        // Firing the alarm's PendingIntent and idling the looper must cancel the notification.
        alarms.get(0).operation.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(2812));
    }

    @Test
    public void aNewTokenIsRegistered() {
        // The service is created and started with the instance-id event action, as Firebase would
        // deliver it; the token it obtains must end up saved in the `pushRegistration`
        // preferences.
        Robolectric.buildService(InstanceIdListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, app.getSharedPreferences("pushRegistration", Context.MODE_PRIVATE).getString("registeredToken", null));
    }

    /** The user taps the notification; the activity it starts is started as Android would, and what that one starts is returned. */
    private Intent tapAndFollowProxy(Notification notification) throws Exception {
        // Drains earlier starts so that the next started activity can only come from this tap.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent toProxy = shadowOf(app).getNextStartedActivity();
        assertNotNull("a tap on the push opens nothing", toProxy);
        assertEquals(ProxyActivity.class.getName(), toProxy.getComponent().getClassName());
        // `setup` runs the proxy through create, start and resume, and the activity it starts is
        // what the tap finally opens.
        Robolectric.buildActivity(ProxyActivity.class, toProxy).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the proxy opens nothing", next);
        return next;
    }

    /** A new process: the singletons of the app and of its stand-ins start anew. */
    private static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {com.google.firebase.FirebaseApp.class, FirebaseInstanceId.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared, which are its
                // cached instances; `setAccessible` lets private ones be written.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
