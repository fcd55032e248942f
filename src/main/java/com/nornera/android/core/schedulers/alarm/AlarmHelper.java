/*
 * Arms, cancels and checks alarms through AlarmManager, keeping each alarm's AlarmInfo in a
 * concurrent map keyed by alarm code. getPendingIntent rebuilds a broadcast intent from that
 * stored info, so the map entry must exist before an alarm is armed, cancelled or queried. A
 * status check asks the system with FLAG_NO_CREATE, and it returns false for any code this
 * instance has no entry for.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmHelper {

  private static final String TAG = Logger.makeTag(AlarmHelper.class);

  public static final int ALARM_CODE_GEOFENCE_TRANSITION = 0;

  private Map<Integer, AlarmInfo> alarmInfos;

  public AlarmHelper(Context context) {
    AppContext.set(context);
    alarmInfos = new ConcurrentHashMap<>();
  }

  public PendingIntent getPendingIntent(int alarmId) {
    return getPendingIntent(alarmId, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Returns null when no AlarmInfo is stored for alarmId. The intent targets the receiver class
   * explicitly and is limited to this app's package. The alarm id is used as the request code, so
   * different ids yield distinct PendingIntents.
   */
  public PendingIntent getPendingIntent(int alarmId, int flag) {
    PendingIntent alarmIntent = null;

    AlarmInfo alarmInfo = alarmInfos.get(alarmId);
    if (alarmInfo != null) {
      Intent intent = new Intent(AppContext.get(), alarmInfo.getReceiver());
      intent.setAction(alarmInfo.getAction());
      intent.setPackage(AppContext.get().getPackageName());

      if (alarmInfo.getExtras() != null) {
        intent.putExtras(alarmInfo.getExtras());
      }

      alarmIntent = PendingIntent.getBroadcast(
          AppContext.get(),
          alarmId,
          intent,
          flag
      );
    }
    return alarmIntent;
  }

  public boolean enableAlarm(int alarmCode, AlarmInfo alarmInfo) {
    boolean success;

    // Stored first so that the getPendingIntent calls below can find this entry.
    alarmInfos.put(alarmCode, alarmInfo);
    long now = SystemClock.elapsedRealtime();
    long timeStamp = now + alarmInfo.getLatency();

    // This fails only when the latency is negative, for example now 1000 with latency -5 gives
    // 995, which is earlier than now. The alarm is then torn down and false is returned.
    if (timeStamp >= now) {
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);

      // With an interval above zero, the first alarm fires after the latency and then repeats
      // every interval; otherwise it fires once.
      if (alarmInfo.isRepeating()) {
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeStamp,
            alarmInfo.getInterval(),
            getPendingIntent(alarmCode)
        );
      } else {
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            timeStamp,
            getPendingIntent(alarmCode)
        );
      }

      success = true;

      onAlarmEnabled(timeStamp, alarmInfo);
    } else {
      disableAlarm(alarmCode);
      success = false;
    }

    return success;
  }

  private void onAlarmEnabled(long timeStamp, AlarmInfo alarmInfo) {

  }

  /**
   * Acts only if the system still holds a matching PendingIntent. It cancels both the AlarmManager
   * entry and the PendingIntent itself before dropping the stored info.
   */
  public void disableAlarm(int alarmCode) {
    if (isAlarmActivated(alarmCode)) {
      PendingIntent alarmIntent = getPendingIntent(alarmCode);
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(alarmIntent);
      alarmIntent.cancel();

      alarmInfos.remove(alarmCode);
    }
  }

  public boolean isAlarmActivated(int alarmCode) {
    return getPendingIntent(alarmCode, PendingIntent.FLAG_NO_CREATE) != null;
  }
}
