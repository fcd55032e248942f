/*
 * Routes each schedule, cancel and status query to either a job path or an alarm path, re-deciding
 * on every call through shouldUseJobScheduler. The constructor stores the context in AppContext,
 * which that check reads, so an instance must be built before any call. On the alarm path, a task
 * is registered under its alarm code, so cancel and isTaskScheduled must be given that same code
 * as taskId.
 */
package com.nornera.android.core.schedulers;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.Validator;

public class SchedulerImpl implements Scheduler {

  private JobSchedulerWrapper jobScheduler;
  private AlarmHelper alarmHelper;

  public SchedulerImpl(Context context, JobSchedulerWrapper jobScheduler, AlarmHelper alarmHelper) {
    AppContext.set(context);
    this.jobScheduler = jobScheduler;
    this.alarmHelper = alarmHelper;
  }

  @Override
  public boolean schedule(TaskInfo taskInfo) {
    if (shouldUseJobScheduler()) {
      return scheduleJob(taskInfo);
    } else {
      return scheduleAlarm(taskInfo);
    }
  }

  @Override
  public void cancel(int taskId) {
    if (shouldUseJobScheduler()) {
      cancelJob(taskId);
    } else {
      cancelAlarm(taskId);
    }
  }

  @Override
  public boolean isTaskScheduled(int taskId) {
    if (shouldUseJobScheduler()) {
      return isJobScheduled(taskId);
    } else {
      return isAlarmScheduled(taskId);
    }
  }

  private boolean scheduleAlarm(TaskInfo taskInfo) {
    AlarmInfo alarmInfo = AlarmInfo.fromTaskInfo(taskInfo);
    // The alarm is keyed by the alarm code, not the job id, so two tasks sharing an alarm code
    // overwrite each other's entry in the helper.
    return alarmHelper.enableAlarm(taskInfo.getAlarmCode(), alarmInfo);
  }

  private void cancelAlarm(int taskId) {
    alarmHelper.disableAlarm(taskId);
  }

  private boolean isAlarmScheduled(int taskId) {
    return alarmHelper.isAlarmActivated(taskId);
  }

  private boolean scheduleJob(TaskInfo taskInfo) {
    return false;
  }

  private void cancelJob(int taskId) {

  }

  private boolean isJobScheduled(int taskId) {
    return false;
  }

  /**
   * True only when the app's target, as Validator reports it, is above 25 and the running device's
   * SDK_INT is also above 25, for example SDK 26 on both; a device at 25 falls back to alarms.
   */
  boolean shouldUseJobScheduler() {
    return Validator.targetsAboveVersion(AppContext.get(), 25)
        && Build.VERSION.SDK_INT > 25;
  }
}
