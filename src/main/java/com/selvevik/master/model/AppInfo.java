/*
 * Plain serializable record for one app entry, holding its name, package, entry name and URL, an
 * int icon value and usage figures, each read and written through getters and setters.
 */
package com.selvevik.master.model;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable for instances to be written out;
 * all current fields are strings or primitives.
 */
public class AppInfo implements Serializable {

  // 程序名称
  private String appName;

  // 包名
  private String pkgName;

  // 入口名
  private String entryName;

  private int icon;

  private String entryUrl;

  private long lastOpenedTime;

  private int usagePercent;

  private int openTimes;

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public String getEntryName() {
    return entryName;
  }

  public void setEntryName(String entryName) {
    this.entryName = entryName;
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public String getEntryUrl() {
    return entryUrl;
  }

  public void setEntryUrl(String entryUrl) {
    this.entryUrl = entryUrl;
  }

  public long getLastOpenedTime() {
    return lastOpenedTime;
  }

  public void setLastOpenedTime(long lastOpenedTime) {
    this.lastOpenedTime = lastOpenedTime;
  }

  public int getUsagePercent() {
    return usagePercent;
  }

  public void setUsagePercent(int usagePercent) {
    this.usagePercent = usagePercent;
  }

  public int getOpenTimes() {
    return openTimes;
  }

  public void setOpenTimes(int openTimes) {
    this.openTimes = openTimes;
  }

  @Override public String toString() {
    // Includes only the name, package, entry name and icon. The entry URL, last-opened time, usage
    // percent and open count are left out, so two entries that print alike may still differ.
    final StringBuilder sb = new StringBuilder("AppInfo{");
    sb.append("appName='").append(appName).append('\'');
    sb.append(", pkgName='").append(pkgName).append('\'');
    sb.append(", entryName='").append(entryName).append('\'');
    sb.append(", Icon=").append(icon);
    sb.append('}');
    return sb.toString();
  }
}
