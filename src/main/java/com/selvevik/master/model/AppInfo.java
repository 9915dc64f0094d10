package com.selvevik.master.model;

import java.io.Serializable;

public class AppInfo implements Serializable {

  // 程序名称
  private String appName;

  // 包名
  private String pkgName;

  // 入口名
  private String entryName;

  private int icon;

  private String iconPath;

  private long installTime;

  private int versionCode;

  private int sortOrder;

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

  public String getIconPath() {
    return iconPath;
  }

  public void setIconPath(String iconPath) {
    this.iconPath = iconPath;
  }

  public long getInstallTime() {
    return installTime;
  }

  public void setInstallTime(long installTime) {
    this.installTime = installTime;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("AppInfo{");
    sb.append("appName='").append(appName).append('\'');
    sb.append(", pkgName='").append(pkgName).append('\'');
    sb.append(", entryName='").append(entryName).append('\'');
    sb.append(", Icon=").append(icon);
    sb.append('}');
    return sb.toString();
  }
}
