// Stand-in for the ad SDK's AdManager (com.ralveren.adsdk, the maker's own ad service): no ads
// are served here. A load answers onAdLoaded on the main thread, a show puts a plain "Ad"
// placeholder into the container, and an interstitial counts as loaded once requested and
// reports onAdDismissed as soon as it is shown, so the app's deferred actions run.
package com.ralveren.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveren.adsdk.listener.AdListener;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    private static final String TAG = "AdManager";
    private static AdManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Slot> slots = new HashMap<>();
    private final Map<String, Interstitial> interstitials = new HashMap<>();
    private boolean initialized;

    private static final class Slot {
        final AdConfig config;
        View view;
        boolean paused;

        Slot(AdConfig config) {
            this.config = config;
        }
    }

    private static final class Interstitial {
        AdListener listener;
        boolean loaded;
    }

    private AdManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per application (a new application, as in a new test, gets a fresh one). */
    public static synchronized AdManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new AdManager(app);
        }
        return instance;
    }

    public static AdManager get(Context context) {
        return getInstance(context);
    }

    public void init() {
        initialized = true;
        Log.d(TAG, "init: stand-in ad SDK, no ads are served");
    }

    public void loadAd(String placement, AdConfig config, AdListener listener) {
        load(placement, config, listener, "banner");
    }

    public void loadNative(String placement, AdConfig config, AdListener listener) {
        load(placement, config, listener, "native");
    }

    private synchronized void load(final String placement, AdConfig config, final AdListener listener,
                                   final String type) {
        final Slot slot = new Slot(config);
        Slot old = slots.put(placement, slot);
        if (old != null) {
            slot.view = old.view; // replaced by the next show
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (AdManager.this) {
                    current = slots.get(placement) == slot;
                }
                if (current && listener != null) {
                    listener.onAdLoaded(placement, type, "placeholder");
                }
            }
        });
    }

    public void showAdView(String placement, ViewGroup container) {
        show(placement, container);
    }

    public void showAd(String placement, ViewGroup container) {
        show(placement, container);
    }

    public void showNative(String placement, ViewGroup container) {
        show(placement, container);
    }

    private synchronized void show(String placement, ViewGroup container) {
        Slot slot = slots.get(placement);
        if (slot == null || container == null) {
            Log.d(TAG, "show " + placement + ": nothing loaded");
            return;
        }
        detach(slot.view);
        slot.view = placeholder(container, slot.config);
        container.addView(slot.view);
    }

    private View placeholder(ViewGroup container, AdConfig config) {
        Context context = container.getContext();
        int layout = config == null ? 0 : config.get("layout");
        if (layout != 0) {
            try {
                View view = LayoutInflater.from(context).inflate(layout, container, false);
                View title = view.findViewById(config.get("titleId"));
                if (title instanceof TextView) {
                    ((TextView) title).setText("Ad");
                }
                return view;
            } catch (RuntimeException e) {
                Log.w(TAG, "placeholder layout failed, using a label", e);
            }
        }
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        return label;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void loadInterstitial(String placement) {
        loadInterstitial(placement, null);
    }

    /** Counts as loaded at once; a later listener replaces the earlier one, null keeps it. */
    public synchronized void loadInterstitial(final String placement, AdListener listener) {
        Interstitial ad = interstitials.get(placement);
        if (ad == null) {
            ad = new Interstitial();
            interstitials.put(placement, ad);
        }
        if (listener != null) {
            ad.listener = listener;
        }
        ad.loaded = true;
        final Interstitial requested = ad;
        final AdListener notify = listener;
        if (notify != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean current;
                    synchronized (AdManager.this) {
                        current = interstitials.get(placement) == requested && requested.loaded;
                    }
                    if (current) {
                        notify.onAdLoaded(placement, "interstitial", "placeholder");
                    }
                }
            });
        }
    }

    public synchronized boolean isInterstitialLoaded(String placement) {
        Interstitial ad = interstitials.get(placement);
        return ad != null && ad.loaded;
    }

    /** Uses up the loaded interstitial and reports onAdDismissed right away (no ad is drawn). */
    public void showInterstitial(String placement) {
        AdListener listener;
        synchronized (this) {
            Interstitial ad = interstitials.get(placement);
            if (ad == null || !ad.loaded) {
                return;
            }
            ad.loaded = false;
            listener = ad.listener;
        }
        Log.d(TAG, "showInterstitial " + placement + ": placeholder, dismissed at once");
        if (listener != null) {
            listener.onAdDismissed(placement, "interstitial", "");
        }
    }

    public void resume(String placement) {
        setPaused(placement, false);
    }

    public void pause(String placement) {
        setPaused(placement, true);
    }

    public void resumeNative(String placement) {
        setPaused(placement, false);
    }

    public void pauseNative(String placement) {
        setPaused(placement, true);
    }

    private synchronized void setPaused(String placement, boolean paused) {
        Slot slot = slots.get(placement);
        if (slot != null) {
            slot.paused = paused;
        }
    }

    /** Drops the placement: its pending load is not answered and its placeholder is removed. */
    public synchronized void destroyAd(String placement) {
        Slot slot = slots.remove(placement);
        if (slot != null) {
            detach(slot.view);
        }
        interstitials.remove(placement);
    }
}
