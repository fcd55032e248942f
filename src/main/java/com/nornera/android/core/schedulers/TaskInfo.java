/*
 * Holds one task's settings in a single immutable value built through its Builder, covering both
 * an alarm path and a job path. The alarm path reads action, extras, interval, latency,
 * description and receiving class, which AlarmInfo.fromTaskInfo copies, plus alarmCode, which keys
 * the alarm. The job id, backoff, network, periodic, delay, charging and service class fields sit
 * alongside for the job path. Unset builder values become zero, false or the first constant of
 * each group when the object is built.
 */
package com.nornera.android.core.schedulers;

import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskInfo {

  /**
   * A source-retained marker on backoff parameters and getters; it carries no list of values, so
   * it does not limit which ints are accepted.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface BackoffPolicy {
  }

  public static final int BACKOFF_POLICY_LINEAR = 0;
  public static final int BACKOFF_POLICY_EXPONENTIAL = 1;

  @Retention(RetentionPolicy.SOURCE)
  public @interface NetworkType {
  }

  /**
   * Network constants run from 0 to 3, and 0 is the default when none is set.
   */
  public static final int NETWORK_TYPE_NONE = 0;
  public static final int NETWORK_TYPE_ANY = 1;
  public static final int NETWORK_TYPE_UNMETERED = 2;
  public static final int NETWORK_TYPE_NOT_ROAMING = 3;

  /**
   * All fields are written once in the constructor and have no setters, so a TaskInfo does not
   * change after build, apart from the contents of the shared extras Bundle.
   */
  private String action;
  private Bundle extras;
  private long interval;
  private long latency;
  private String description;
  private Class<?> alarmReceivingClass;

  private int alarmCode;

  private int jobId;
  private int backoffPolicy;
  private int networkType;
  private boolean periodic;
  private long maxExecutionDelay;
  private boolean requiresCharging;

  private Class<?> jobServiceClass;

  /**
   * Each boxed builder value that was never set falls back to a default. For example, new
   * Builder().interval(60000).build() gives interval 60000, latency 0, alarmCode 0, backoffPolicy
   * LINEAR, networkType NONE and periodic false, while action, extras and the classes stay null.
   */
  private TaskInfo(Builder builder) {
    this.interval = builder.interval != null ? builder.interval : 0L;
    this.latency = builder.latency != null ? builder.latency : 0L;
    this.action = builder.action;
    // The Bundle reference is taken as is, so later changes made through the builder's Bundle are
    // seen by this task.
    this.extras = builder.extras;
    this.alarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
    this.description = builder.description;
    this.alarmReceivingClass = builder.alarmReceivingClass;
    this.jobId = builder.jobId != null ? builder.jobId : 0;
    this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_POLICY_LINEAR;
    this.networkType = builder.networkType != null ? builder.networkType : NETWORK_TYPE_NONE;
    this.periodic = builder.periodic != null ? builder.periodic : false;
    this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0L;
    this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
    this.jobServiceClass = builder.jobServiceClass;
  }

  public int getJobId() {
    return jobId;
  }

  public long getInterval() {
    return interval;
  }

  public long getLatency() {
    return latency;
  }

  public String getAction() {
    return action;
  }

  public Bundle getExtras() {
    return extras;
  }

  public int getAlarmCode() {
    return alarmCode;
  }

  public String getDescription() {
    return description;
  }

  public Class<?> getAlarmReceivingClass() {
    return alarmReceivingClass;
  }

  @BackoffPolicy
  public int getBackoffPolicy() {
    return backoffPolicy;
  }

  @NetworkType
  public int getNetworkType() {
    return networkType;
  }

  public boolean isPeriodic() {
    return periodic;
  }

  public long getMaxExecutionDelay() {
    return maxExecutionDelay;
  }

  public boolean requiresCharging() {
    return requiresCharging;
  }

  public Class<?> getJobServiceClass() {
    return jobServiceClass;
  }

  /**
   * Compares every field except extras, handling null references field by field, so two tasks that
   * differ only in their Bundle are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TaskInfo taskInfo = (TaskInfo) o;

    if (interval != taskInfo.interval) return false;
    if (latency != taskInfo.latency) return false;
    if (alarmCode != taskInfo.alarmCode) return false;
    if (jobId != taskInfo.jobId) return false;
    if (backoffPolicy != taskInfo.backoffPolicy) return false;
    if (networkType != taskInfo.networkType) return false;
    if (periodic != taskInfo.periodic) return false;
    if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
    if (requiresCharging != taskInfo.requiresCharging) return false;
    if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null) return false;
    if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
      return false;
    if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
      return false;
    return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;
  }

  @Override
  public int hashCode() {
    // Like equals, the hash leaves extras out, so equal tasks with different Bundles hash alike.
    int result = (int) (interval ^ (interval >>> 32));
    result = 31 * result + (int) (latency ^ (latency >>> 32));
    result = 31 * result + (action != null ? action.hashCode() : 0);
    result = 31 * result + alarmCode;
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
    result = 31 * result + jobId;
    result = 31 * result + backoffPolicy;
    result = 31 * result + networkType;
    result = 31 * result + (periodic ? 1 : 0);
    result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
    result = 31 * result + (requiresCharging ? 1 : 0);
    result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TaskInfo{" +
        "interval=" + interval +
        ", latency=" + latency +
        ", action='" + action + '\'' +
        ", extras=" + extras +
        ", alarmCode=" + alarmCode +
        ", description='" + description + '\'' +
        ", alarmReceivingClass=" + alarmReceivingClass +
        ", jobId=" + jobId +
        ", backoffPolicy=" + backoffPolicy +
        ", networkType=" + networkType +
        ", periodic=" + periodic +
        ", maxExecutionDelay=" + maxExecutionDelay +
        ", requiresCharging=" + requiresCharging +
        ", jobServiceClass=" + jobServiceClass +
        '}';
  }


  /**
   * Each field stays null until its setter is called, which lets the TaskInfo constructor apply
   * defaults. Calling a setter again overwrites the earlier value, and the builder can be reused
   * to build several tasks.
   */
  public static class Builder {

    private String action;
    private Bundle extras;
    private Long interval;
    private Long latency;
    private String description;
    private Class<?> alarmReceivingClass;
    private Integer alarmCode;
    private Integer jobId;
    private Integer backoffPolicy;
    private Integer networkType;
    private Boolean periodic;
    private Long maxExecutionDelay;
    private Boolean requiresCharging;
    private Class<?> jobServiceClass;

    public Builder jobId(int jobId) {
      this.jobId = jobId;
      return this;
    }

    public Builder interval(long interval) {
      this.interval = interval;
      return this;
    }

    public Builder latency(long latency) {
      this.latency = latency;
      return this;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder alarmReceivingClass(Class<?> clazz) {
      this.alarmReceivingClass = clazz;
      return this;
    }

    public Builder extras(Bundle extras) {
      this.extras = extras;
      return this;
    }

    public Builder alarmCode(int alarmCode) {
      this.alarmCode = alarmCode;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    /**
     * Any int is accepted here; only the two BACKOFF constants are defined.
     */
    public Builder backoffPolicy(@BackoffPolicy int backoffPolicy) {
      this.backoffPolicy = backoffPolicy;
      return this;
    }

    public Builder networkType(@NetworkType int networkType) {
      this.networkType = networkType;
      return this;
    }

    public Builder periodic(boolean periodic) {
      this.periodic = periodic;
      return this;
    }

    public Builder maxExecutionDelay(long maxExecutionDelay) {
      this.maxExecutionDelay = maxExecutionDelay;
      return this;
    }

    public Builder requiresCharging(boolean requiresCharging) {
      this.requiresCharging = requiresCharging;
      return this;
    }

    public Builder jobServiceClass(Class<?> clazz) {
      this.jobServiceClass = clazz;
      return this;
    }

    /**
     * No field is checked or required, so an empty builder yields a task with all defaults.
     */
    public TaskInfo build() {
      return new TaskInfo(this);
    }
  }

}
