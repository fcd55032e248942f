package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.MainGame;

import org.apache.commons.net.ntp.NTPUDPClient;
import services.ReviewService;
import services.TimeListener;
import services.TimeSource;

/**
 * TimeManager
 *
 * Keeps track of the current device's date and notifies listeners when the day changes
 */
public class TimeManager {

    private static TimeManager instance;

    private TimeSource timeSource;
    private TimeCounter gameTime;
    private TimeCounter baseTime;
    private TimeCounter ntpTime;
    private long ntpReceivedTime = Long.MIN_VALUE;
    private final Object lock = new Object();
    private Date lastDate;

    private ArrayList<TimeListener> timedObjects;
    private ArrayList<DayChangeListener> dayChangeListeners;

    private void syncNtp(NTPUDPClient client, String server) throws IOException {
        InetAddress netAddress = InetAddress.getByName(server);
        // ntpReceivedTime and ntpTime are set together; ntpTime stays null until a server answers,
        // which isNtpSynced relies on.
        ntpTime = new TimeCounter(ntpReceivedTime = TimeUtil.getNetworkTimeMillis(client.getTime(netAddress)));

        System.out.println("NTP TIME RECEIVED!");
    }

    private TimeManager() {
        timedObjects = new ArrayList<TimeListener>();
        dayChangeListeners = new ArrayList<DayChangeListener>();
    }

    /**
     * Retrieves the TimeManager instance (only one instance per game!)
     * @return TimeManager instance
     */
    public static TimeManager getInstance() {
        // Not synchronized; the first call should happen on a single thread.
        if (instance == null)
            instance = new TimeManager();
        return instance;
    }

    /**
     * Adds a listener to the TimeManager absolute time source (updating time every tick)
     * @param listener listener to be registered on this time manager
     */
    public void addTimedObject(TimeListener listener) {
        synchronized (lock) {
            if (!timedObjects.contains(listener))
                timedObjects.add(listener);
        }
    }

    /**
     * Adds a listener to the TimeManager date source (updating to osDate information)
     * @param listener DayChangeListener to be added
     */
    public void addDayChangeListener(DayChangeListener listener) {
        synchronized (lock) {
            if (!dayChangeListeners.contains(listener))
                dayChangeListeners.add(listener);
        }
    }

    /**
     * Removes a listener from this TimeManager absolute time source (updated every tick)
     * @param listener listener to be removed from this time manager
     */
    public void removeTimedObject(TimeListener listener) {
        synchronized (lock) {
            if (timedObjects.contains(listener))
                timedObjects.remove(listener);
        }
    }

    /**
     * Removes a listener from this TimeManager date source (updated to osDate information)
     * @param listener DayChangeListener to be removed
     */
    public void removeDayChangeListener(DayChangeListener listener) {
        synchronized (lock) {
            if (dayChangeListeners.contains(listener))
                dayChangeListeners.remove(listener);
        }
    }

    /**
     * Retrieves the instance possesing the current date
     * @return TimeCounter object set with the current date/time
     */
    public TimeCounter getGameTime() {
        return gameTime;
    }

    /**
     * Retrieves an instance of TimeCounter set with the current device time only
     * @return TimeCounter instance with device time only
     */
    public TimeCounter getDeviceTime() {
        return new TimeCounter(timeSource.utcTimeMillis());
    }

    /**
     * Retrieves an instance of TimeCounter set with the current network time only
     * @return TimeCounter instance with network time only
     */
    public TimeCounter getNtpTime() {
        return ntpTime;
    }

    /**
     * Starts the ntp syncing using background thread between 1 of 4 possible servers
     */

    public void startNtpSync() {
        // Runs off the calling thread because the network lookups block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NTPUDPClient client = new NTPUDPClient();
                // Request timeout in milliseconds, which is what lets a silent server raise
                // SocketTimeoutException.
                client.setDefaultTimeout(10000);
                try {
                    client.open();

                    int currentServer = 0;

                    // Servers 0 to 3 are tried in order; only a timeout moves to the next one, any
                    // other IOException stops the search.
                    while (currentServer < 4) {
                        try {
                            String url = "" + currentServer + ".pool.ntp.org";
                            System.out.println("NTP: " + url);
                            syncNtp(client, url);
                            break;
                        } catch (IOException e) {
                            if (e instanceof SocketTimeoutException) {
                                currentServer++;
                            } else {
                                break;
                            }
                        }
                    }

                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // Reached after success, failure or a socket error, so the client is always
                // released.
                client.close();
            }
        }).start();
    }

    /**
     * Checks whether the device has received info from network time or not
     * @return True if the device has received data from network time server
     */
    public boolean isNtpSynced() {
        // Written by the background sync thread; may turn true at any time after initialize.
        return (ntpTime != null);
    }

    /***
     * Initializes the TimeManager so it starts the counter and retrieves network time
     * Please note that network is intended to be retrived from background thread
     */
    public void initialize(TimeSource timeSource) {
        this.timeSource = timeSource;

        // Game time starts at the device wall clock and afterwards only advances by uptime deltas
        // in update.
        gameTime = new TimeCounter(timeSource.utcTimeMillis());
        baseTime = new TimeCounter(timeSource.elapsedRealtimeMillis());
        startNtpSync();

        // Must follow gameTime creation; update compares each tick's date against this.
        lastDate = new Date(gameTime.getMillis());
    }

    /**
     * Updates the tick counter and informs listeners if date has changed
     */
    public void update() {

        // Delta comes from uptime rather than wall clock, so changing the device clock does not
        // move gameTime; baseTime is advanced by the same delta so the next call measures only new
        // elapsed time.
        long delta = timeSource.elapsedRealtimeMillis() - baseTime.getMillis();
        baseTime.increment(delta);

        gameTime.increment(delta);
        Calendar calendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();
        calendar.setTime(new Date(gameTime.getMillis()));
        lastCalendar.setTime(lastDate);
        // A day counts as changed only when the calendar moves forward: same year with a later day
        // of year, or a later year. Moving back never fires listeners.
        if ((calendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) > lastCalendar.get(Calendar.DAY_OF_YEAR)) ||
                (calendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR))
                ) {

            Gdx.app.log("TIMEMANAGER", "DAY CHANGED");
            synchronized (lock) {
                for (DayChangeListener d : new ArrayList<DayChangeListener>(dayChangeListeners)) {
                    d.onDayChanged();
                    Gdx.app.log("TIMEMANAGER", "ON DAY CHANGED");
                }
            }
        }
        // Taken after the listeners run so the next comparison is against this tick's date and a
        // change fires once.
        lastDate = new Date(gameTime.getMillis());

        // Timed listeners are updated under the lock, so add/remove calls from other threads wait
        // until the loop ends; the loop runs over a copy, as a listener may remove itself.
        synchronized (lock) {
            for (TimeListener timedObject : new ArrayList<TimeListener>(timedObjects)) {
                timedObject.updateTime(delta);
            }
        }
    }

    /**
     * Schedules the notifications for the opening case slot and the practice cooldown
     */
    public void reportAnalytics() {
        // Counts slots already opened; only the last OPENING slot found is kept.
        int opened = 0;
        AwardCaseSlot opening = null;
        // Iterates without taking the lock, unlike update.
        for (TimeListener timedObject : timedObjects) {
            if (timedObject instanceof AwardCaseSlot) {
                AwardCaseSlot slot = (AwardCaseSlot) timedObject;
                if (slot.getCaseSlotState() == CaseSlotState.OPENING) {
                    opening = slot;
                } else if (slot.getCaseSlotState() == CaseSlotState.OPENED) {
                    opened++;
                }
            }
        }
        ReviewService analytics = MainGame.getInstance().getReviewService();
        if (opening != null) {
            // Badge number passed is the count of opened slots plus the one still opening.
            analytics.scheduleAlarm("CaseAberto", opening.getCurrentTime(), opened + 1);
        }
        analytics.cancelNotification(opened);

        UserData userData = GameContext.getInstance().getPlayerData();
        if (userData.isPracticeUnlocked() && userData.isPracticeCooldownEnabled()) {
            // A count of -1 is passed for the practice notification.
            analytics.scheduleAlarm("TreinoDisponivel", GameContext.getInstance().getPlayerData().getPracticeCooldown(), -1);
        }
    }

    /**
     * Date listener interface to notify the day has changed
     */
    public interface DayChangeListener {
        public void onDayChanged();
    }
}
