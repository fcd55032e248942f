/*
 * Checks the alarms the game schedules when the player leaves and the notifications those alarms
 * raise. The test first plants timed state through the game's singletons: an opening case is added
 * to both GameContext and TimeManager, and a practice cooldown is set on the player data. After
 * device.leave(), it reads Robolectric's shadow alarm list. Then device.later() moves time forward
 * hour by hour and the shadow notification manager is checked at each step, so the order is set
 * up, leave, then advance.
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

import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Backend.UserData;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The local notifications: the alarms the game sets when the player leaves, and what they show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class LocalNotificationTest {

    @Test
    public void leavingWithACaseOpeningAndPracticeCoolingDownNotifiesWhenEachIsReady() throws Exception {
        Device device = Device.launch();
        Application app = RuntimeEnvironment.getApplication();
        // As after long play: a case has 2 hours left to open, and practice comes back in 1 hour.
        AwardCaseSlot opening = new AwardCaseSlot(CaseReward.NORMAL_AWARD);
        opening.setCaseSlotState(CaseSlotState.OPENING);
        opening.setCurrentTime(TimeUnit.HOURS.toMillis(2));
        GameContext.getInstance().addRewardCase(opening);
        TimeManager.getInstance().addTimedObject(opening);
        UserData player = GameContext.getInstance().getPlayerData();
        player.setPracticeUnlocked(true);
        player.setPracticeCooldownEnabled(true);
        player.setPracticeCooldown(TimeUnit.HOURS.toMillis(1));

        // The clock is read before leave() because the alarm times are computed during leave().
        // The one-minute tolerance further down covers that gap.
        long left = System.currentTimeMillis();
        device.leave();

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The order of the two alarms is not fixed, so each alarm is identified by the boolean
        // "practice" extra on its saved intent. The case alarm's intent lacks that extra, so it
        // reads as false.
        boolean firstIsPractice = shadowOf(alarms.get(0).operation).getSavedIntent().getBooleanExtra("practice", false);
        ScheduledAlarm practiceAlarm = alarms.get(firstIsPractice ? 0 : 1);
        ScheduledAlarm caseAlarm = alarms.get(firstIsPractice ? 1 : 0);
        assertEquals(AlarmManager.RTC_WAKEUP, caseAlarm.getType());
        // Expected case trigger is left plus 7,200,000 ms, matching the 2 hours planted on the
        // slot. The practice alarm expects left plus 3,600,000 ms.
        assertEquals(left + TimeUnit.HOURS.toMillis(2), caseAlarm.getTriggerAtMs(), TimeUnit.MINUTES.toMillis(1));
        assertEquals(left + TimeUnit.HOURS.toMillis(1), practiceAlarm.getTriggerAtMs(), TimeUnit.MINUTES.toMillis(1));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // An hour later practice is ready: its notification, on its own channel; dismissing it clears it.
        device.later(1);
        // Practice notifications are posted under id 59 and case notifications under id 47. Each
        // lookup must use the matching id.
        Notification practiceReady = notifications.getNotification(59);
        assertNotNull("the practice alarm showed nothing", practiceReady);
        assertEquals("practiceChannel", practiceReady.getChannelId());
        assertNotNull(manager.getNotificationChannel("practiceChannel"));
        assertEquals(app.getString(R.string.notification_practice_title), practiceReady.extras.getString(Notification.EXTRA_TITLE));
        // Sending the delete intent only queues its broadcast. Idling the main looper delivers it
        // before the test checks that the notification was cleared.
        practiceReady.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(59));

        // An hour on, the case is ready: its notification shows on the case channel; a tap opens the game.
        device.later(1);
        Notification caseReady = notifications.getNotification(47);
        assertNotNull("the case alarm showed nothing", caseReady);
        assertEquals("caseChannel", caseReady.getChannelId());
        assertNotNull(manager.getNotificationChannel("caseChannel"));
        assertEquals(app.getString(R.string.notification_title), caseReady.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_body), caseReady.extras.getString(Notification.EXTRA_TEXT));
        // Device.notifications() renders each notification as its title, a colon and its body.
        // Exactly one is listed here because the practice one was already dismissed.
        assertEquals(List.of(app.getString(R.string.notification_title) + ": " + app.getString(R.string.notification_body)), Device.notifications());
        // Tapping the notification must start a new Device with a live screen. The original device
        // instance is not reused.
        Device opened = device.tapNotification(1);
        assertTrue("a tap on the notification opens no game", opened != device && opened.screen() != null);
        // Dismissed, it is cleared.
        caseReady.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
