/*
 * Holds the settings for one alarm as an immutable value that AlarmHelper turns into a broadcast
 * intent and an AlarmManager schedule. Values come in through its Builder, either set directly or
 * copied from a TaskInfo by fromTaskInfo. Latency and interval are in elapsed-realtime
 * milliseconds as AlarmHelper uses them, and the interval also decides whether the alarm repeats.
 */
package com.nornera.android.core.schedulers.alarm;

import android.os.Bundle;

import com.nornera.android.core.schedulers.TaskInfo;

public class AlarmInfo {

  private String action;
  private Class<?> receiver;
  private String description;
  private long latency;
  private long interval;
  private Bundle extras;

  /**
   * Boxed latency and interval stay null until set, and the constructor turns null into 0. Each
   * setter returns the builder for chaining and overwrites any earlier value.
   */
  public static class Builder {

    public String action;
    public Class<?> receiver;
    public String description;
    Long latency;
    public Long interval;

    public Bundle extras;

    public Builder setAction(String action) {
      this.action = action;
      return this;
    }

    public Builder setReceiver(Class<?> receiver) {
      this.receiver = receiver;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setLatency(long latency) {
      this.latency = latency;
      return this;
    }

    public Builder setInterval(long interval) {
      this.interval = interval;
      return this;
    }

    public Builder setExtras(Bundle extras) {
      this.extras = extras;
      return this;
    }

    public AlarmInfo build() {
      return new AlarmInfo(this);
    }
  }

  /**
   * Package-private, so code outside this package builds alarms only through Builder or
   * fromTaskInfo. The extras Bundle is stored by reference.
   */
  AlarmInfo(Builder builder) {
    this.latency = builder.latency != null ? builder.latency : 0L;
    this.interval = builder.interval != null ? builder.interval : 0L;
    this.action = builder.action;
    this.receiver = builder.receiver;
    this.description = builder.description;
    this.extras = builder.extras;
  }

  /**
   * Compares latency, interval, action, receiver and description, but not extras, so alarms that
   * differ only in their Bundle are equal. hashCode uses the same five fields, which keeps the two
   * consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AlarmInfo alarmInfo = (AlarmInfo) o;

    if (latency != alarmInfo.latency) return false;
    if (interval != alarmInfo.interval) return false;
    if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null) return false;
    if (receiver != null ? !receiver.equals(alarmInfo.receiver) : alarmInfo.receiver != null) return false;
    return description != null ? description.equals(alarmInfo.description) : alarmInfo.description == null;
  }

  @Override
  public int hashCode() {
    int result = action != null ? action.hashCode() : 0;
    result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (int) (latency ^ (latency >>> 32));
    result = 31 * result + (int) (interval ^ (interval >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // Prints the receiver's class name, or the text null when no receiver is set.
    return "AlarmInfo{" +
        "action='" + action + '\'' +
        ", receiverClass=" + (receiver != null ? receiver.getName() : "null")+
        ", description='" + description + '\'' +
        ", latency=" + latency +
        ", interval=" + interval +
        ", extras=" + extras +
        '}';
  }

  public String getAction() {
    return action;
  }

  public Class<?> getReceiver() {
    return receiver;
  }

  public String getDescription() {
    return description;
  }

  public long getInterval() {
    return interval;
  }

  public long getLatency() {
    return latency;
  }

  public Bundle getExtras() {
    return extras;
  }

  /**
   * An interval of 0, the default, or any negative value makes the alarm one-shot; for example
   * 900000 makes it repeat every 900000 ms.
   */
  boolean isRepeating() {
    return interval > 0;
  }

  /**
   * Copies the six alarm-relevant fields. The alarm code is not stored here; the caller passes it
   * to enableAlarm separately. Because TaskInfo getters return primitives, latency and interval
   * are always set, as 0 when the task left them unset.
   */
  public static AlarmInfo fromTaskInfo(TaskInfo taskInfo) {
    return new AlarmInfo.Builder()
        .setInterval(taskInfo.getInterval())
        .setLatency(taskInfo.getLatency())
        .setAction(taskInfo.getAction())
        .setDescription(taskInfo.getDescription())
        .setReceiver(taskInfo.getAlarmReceivingClass())
        .setExtras(taskInfo.getExtras())
        .build();
  }
}
