/*
 * Builds lists of AppInfo entries from two sources: the activities the package manager reports for
 * the launcher intent, and a fixed catalog held in three parallel arrays. Both launcher methods
 * share one query and return null when it finds nothing; one of them also filters packages against
 * a string-array resource. The catalog methods walk an index i across iconResIds, names and urls
 * together, so position i in each array describes one entry. A category lookup picks one of three
 * name lists, keeps the catalog entries whose name appears in it, keeps catalog order and caps the
 * result size.
 */
package com.selvevik.master.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.selvevik.master.model.AppInfo;

import messenger.master.social.chat.apps.R;

/**
 * Lists installed launcher apps and the built-in catalog of web apps.
 */
public class AppCatalog {
    /**
     * One icon per catalog position, 54 in all. Its length drives getBuiltInApps, which reads
     * names[i] and urls[i] at the same index. Inserting, removing or reordering here needs the
     * same change in urls and names, or entries get mismatched data, or an
     * ArrayIndexOutOfBoundsException if this array grows longer than the others.
     */
    public static final int[] iconResIds = {
            R.drawable.ic_free_app_01, R.drawable.ic_free_app_02, R.drawable.ic_free_app_03,
            R.drawable.ic_free_app_04, R.drawable.ic_free_app_05, R.drawable.ic_free_app_06,
            R.drawable.ic_free_app_07, R.drawable.ic_free_app_08, R.drawable.ic_free_app_09,
            R.drawable.ic_free_app_10, R.drawable.ic_free_app_11, R.drawable.ic_free_app_12,
            R.drawable.ic_free_app_13, R.drawable.ic_free_app_14, R.drawable.ic_free_app_15,
            R.drawable.ic_free_app_16, R.drawable.ic_free_app_17, R.drawable.ic_free_app_18,
            R.drawable.ic_free_app_19, R.drawable.ic_free_app_20, R.drawable.ic_free_app_21,
            R.drawable.ic_free_app_22, R.drawable.ic_free_app_23, R.drawable.ic_free_app_24,
            R.drawable.ic_free_app_25, R.drawable.ic_free_app_26, R.drawable.ic_free_app_27,
            R.drawable.ic_free_app_28, R.drawable.ic_free_app_29, R.drawable.ic_free_app_30,
            R.drawable.ic_free_app_31, R.drawable.ic_free_app_32, R.drawable.ic_free_app_33,
            R.drawable.ic_free_app_34, R.drawable.ic_free_app_35, R.drawable.ic_free_app_36,
            R.drawable.ic_free_app_37, R.drawable.ic_free_app_38, R.drawable.ic_free_app_39,
            R.drawable.ic_free_app_40, R.drawable.ic_free_app_41, R.drawable.ic_free_app_42,
            R.drawable.ic_free_app_43, R.drawable.ic_free_app_44, R.drawable.ic_free_app_45,
            R.drawable.ic_free_app_46, R.drawable.ic_free_app_47, R.drawable.ic_free_app_48,
            R.drawable.ic_free_app_49, R.drawable.ic_free_app_50, R.drawable.ic_free_app_51,
            R.drawable.ic_free_app_52, R.drawable.ic_free_app_53, R.drawable.ic_free_app_54,
    };

    /**
     * Entry URL for each catalog position, aligned by index with iconResIds and names. Both
     * catalog methods copy urls[i] straight into setEntryUrl.
     */
    public static final String[] urls = {"https://m.facebook.com",
            "https://mobile.twitter.com",
            "https://www.instagram.com",
            "https://www.snapchat.com",
            "http://www.dailymotion.com",
            "",
            "https://www.pinterest.com",
            "https://outlook.live.com/owa/",
            "https://mail.google.com/mail/u/0/",
            "https://www.quora.com/",
            "https://messenger.yahoo.com/",
            "",
            "https://mail.yandex.com/",
            "https://vine.co/",
            "https://m.badoo.com",
            "http://www.flickr.com",
            "",
            "https://plus.google.com/",
            "https://t.zoosk.com",
            "https://vimeo.com/",
            "https://www.linkedin.com",
            "https://flipboard.com/",
            "https://m.topface.com",
            "https://myspace.com/signin",
            "http://www.mocospace.com/",
            "http://iaskexpert.tumblr.com",
            "https://www.reddit.com/",
            "https://mail.ru/",
            "",
            "https://www.buzzfeed.com/",
            "http://weheartit.com/",
            "",
            "http://soundcloud.tumblr.com",
            "https://mobile.fandango.com",
            "http://m.cyworld.com",
            "http://digg.com/",
            "http://www.classmates.com/",
            "https://www.matchandtalk.com/",
            "https://touch.meetme.com",
            "https://www.last.fm/",
            "https://www.twoo.com/",
            "",
            "https://m.ok.ru",
            "",
            "https://slack.com/",
            "https://www.netflix.com",
            "https://medium.com/",
            "https://m.meetup.com",
            "https://www.amazon.com",
            "https://m.ebay.com",
            "https://m.walmart.com",
            "https://m.aliexpress.com",
            "https://m.macys.com",
            "http://m.bestbuy.com",
    };

    /**
     * Display name for each catalog position. getAppsByCategory scans this array rather than the
     * category lists, so category results come out in this array's order. A name here must equal a
     * category entry exactly, with case-sensitive String.equals via List.contains, to match.
     */
    public static final String[] names = {
            "Facebook",
            "Twitter",
            "Instagram",
            "Snapchat",
            "Dailymotion",
            "",
            "Pinterest",
            "Outlook",
            "Gmail",
            "Quora",
            "Yahoo Messenger",
            "",
            "Yandex mail",
            "Vine",
            "Badoo",
            "Flickr",
            "",
            "Google+",
            "Zoosk",
            "Vimeo",
            "Linkedin",
            "Flipboard",
            "Topface",
            "My space",
            "Mocospace",
            "Tumblr",
            "Reddit",
            "Mail.ru",
            "Plenty of fish",
            "Buzzfeed",
            "Weheartit",
            "",
            "Soundcloud",
            "Fandango",
            "Cyworld",
            "Digg",
            "Classmates",
            "Matchandtalk",
            "Meetme",
            "Last.fm",
            "Twoo",
            "Box",
            "",
            "Wayn",
            "Slack",
            "Netflix",
            "Medium",
            "Meetup",
            "Amazon",
            "",
            "Walmart",
            "Aliexpress",
            "Macy's",
            "Best Buy",
    };

    /**
     * Names that make up the "social" category. They only count through an exact counterpart in
     * names, and this list's length is also the default cap on the result.
     */
    private static final String[] socialNames = {"Facebook",
            "Twitter",
            "Instagram",
            "Snapchat",
            "",
            "Pinterest",
            "Outlook",
            "Gmail",
            "Quora",
            "Yahoo Messenger",
            "Yandex mail",
            "Badoo",
            "Flickr",
            "Google+",
            "Zoosk",
            "Linkedin",
            "Topface",
            "Mocospace",
            "Tumblr",
            "Reddit",
            "Mail.ru",
            "Plenty of fish",
            "",
            "Cyworld",
            "Classmates",
            "Matchandtalk",
            "Meetme",
            "Twoo",
            "Box",
            "",
            "Slack",
            "Medium",
            "Meetup",
    };

    /**
     * Names for the "entertainment" category, matched and capped the same way as socialNames.
     */
    private static final String[] entertainmentNames = {"Dailymotion",
            "",
            "Vine",
            "",
            "Vimeo",
            "Flipboard",
            "My space",
            "Buzzfeed",
            "Weheartit",
            "Soundcloud",
            "Fandango",
            "Digg",
            "Last.fm",
            "Wayn",
            "Netflix",
    };

    /**
     * Names for the "shopping" category; with six entries, a shopping result holds at most six
     * apps.
     */
    private static final String[] shoppingNames = {
            "Amazon",
            "",
            "Walmart",
            "Aliexpress",
            "Macy's",
            "Best Buy",
    };

    /**
     * Source of the package manager and resources on every call, kept for the life of this object.
     */
    private Context context;

    public AppCatalog(Context context) {
        this.context = context;
    }

    /**
     * Maps each launcher activity to an AppInfo holding its label, package, activity class name
     * and icon resource id, in the order the package manager returned them. It returns null rather
     * than an empty list when the query yields nothing, so callers must null-check.
     */
    public List<AppInfo> getLauncherApps() {
        List<ResolveInfo> resolveInfos = queryLauncherActivities();
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (ResolveInfo ri : resolveInfos) {
            AppInfo app = new AppInfo();
            app.setAppName(String.valueOf(ri.loadLabel(pm)));
            app.setPkgName(ri.activityInfo.packageName);
            app.setEntryName(ri.activityInfo.name);
            // getIconResource yields a resource id that belongs to the other app's package, so it
            // resolves only against that package's resources.
            app.setIcon(ri.activityInfo.getIconResource());
            appInfos.add(app);
        }
        return appInfos;
    }

    /**
     * Get subset of launcher apps, which are listed in the default_support_app_list resource
     */
    public List<AppInfo> getDefaultSupportApps() {
        // Follows the same null-on-nothing rule as getLauncherApps. When activities exist but none
        // of them match, the result is an empty list instead.
        List<ResolveInfo> resolveInfos = queryLauncherActivities();
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }
        List<String> defaultPkgNames = Arrays.asList(context.getResources()
                .getStringArray(R.array.default_support_app_list));
        PackageManager pm = context.getPackageManager();
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (ResolveInfo ri : resolveInfos) {
            String pkgName = ri.activityInfo.packageName;
            // contains is a linear scan, so the cost grows with activities times list length. A
            // package with several launcher activities yields one AppInfo per activity.
            if (defaultPkgNames != null && defaultPkgNames.contains(pkgName)) {
                AppInfo app = new AppInfo();
                app.setAppName(String.valueOf(ri.loadLabel(pm)));
                app.setPkgName(pkgName);
                app.setEntryName(ri.activityInfo.name);
                app.setIcon(ri.activityInfo.getIconResource());
                appInfos.add(app);
            }
        }
        return appInfos;
    }

    /**
     * Matches activities that handle ACTION_MAIN with CATEGORY_LAUNCHER, which are the entries a
     * home screen lists.
     */
    private List<ResolveInfo> queryLauncherActivities() {
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        return resolveInfos;
    }

    /**
     * Builds one AppInfo per catalog position with no package name set. Each call returns a new
     * list of iconResIds.length entries.
     */
    public List<AppInfo> getBuiltInApps() {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (int i = 0; i < iconResIds.length; i++) {
            AppInfo info = new AppInfo();
            info.setAppName(names[i]);
            info.setEntryUrl(urls[i]);
            info.setIcon(iconResIds[i]);
            appInfos.add(info);
        }
        return appInfos;
    }

    /**
     * Get built-in apps of a category, at most expectedSize of them when it is positive
     */
    public List<AppInfo> getAppsByCategory(String category, int expectedSize) {
        // Stays null for any other category, including null, which makes the method return null
        // rather than an empty list.
        String[] dest = null;
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        if (TextUtils.equals(category, "social")) {
            dest = socialNames;
        } else if (TextUtils.equals(category, "entertainment")) {
            dest = entertainmentNames;
        } else if (TextUtils.equals(category, "shopping")) {
            dest = shoppingNames;
        }

        List<AppInfo> categoryApps = null;
        if (dest != null) {
            List<String> categoryNames = Arrays.asList(dest);
            // Sets the cap on the result: the category list length, lowered to expectedSize only
            // when that is positive. Example: shopping with expectedSize 3 gives min(6, 3) = 3,
            // while expectedSize 0 or -1 leaves the cap at 6.
            int realSize = categoryNames.size();
            if (expectedSize > 0) {
                realSize = Math.min(realSize, expectedSize);
            }
            // Walks the full catalog so that each match takes its icon and URL from the same
            // index. A name that appears at several catalog positions is added once per position.
            for (int i = 0; i < names.length; i++) {
                if (isInList(names[i], categoryNames)) {
                    AppInfo info = new AppInfo();
                    info.setAppName(names[i]);
                    info.setEntryUrl(urls[i]);
                    info.setIcon(iconResIds[i]);
                    appInfos.add(info);
                }
            }
            // Keeps the first realSize matches in catalog order. subList returns a view backed by
            // the local ArrayList, not a copy.
            if (appInfos.size() > realSize) {
                appInfos = appInfos.subList(0, realSize);
            }
            categoryApps = appInfos;
        }
        return categoryApps;
    }

    /**
     * Any exception from contains is swallowed and reported as not found, so a failed lookup only
     * drops that one entry.
     */
    private boolean isInList(String name, List<String> list) {
        try {
            return list.contains(name);
        } catch (Exception e) {
        }
        return false;
    }
}
