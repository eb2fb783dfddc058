/*
 * Builds store page addresses from package names, and builds the list of the maker's four other
 * apps that getOurAppItems returns. Each item is made by newItem, which reads strings and the
 * package manager from the application context on every call. So each item's intent depends on
 * what is installed when the list is built: it launches the app if it is there, otherwise it views
 * the app's store page.
 */
package com.welletro.justbirds.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.utils.OurAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Store addresses, and the maker's other apps.
 */
public class BirdsStoreManager {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * The package name is appended as given, with no encoding, so it must already be a valid
     * package id.
     */
    public String getUrl(String packageName) {
        return STORE_URL + packageName;
    }

    /**
     * Each app opens if installed, otherwise its store page.
     */
    public List<OurAppItem> getOurAppItems() {
        List<OurAppItem> items = new ArrayList<>();
        items.add(newItem(R.drawable.ic_launcher_haute, R.string.app_haute, R.string.app_haute_text,
                "com.welletro.haute"));
        items.add(newItem(R.drawable.ic_launcher_conscious, R.string.app_conscious, R.string.app_conscious_text,
                "com.welletro.conscious"));
        items.add(newItem(R.drawable.ic_launcher_real_colors, R.string.app_real_colors, R.string.app_real_colors_text,
                "com.welletro.realcolors"));
        // The Pro item has its own title but reuses the Real Colors summary string.
        items.add(newItem(R.drawable.ic_launcher_real_colors_pro, R.string.app_real_colors_pro,
                R.string.app_real_colors_text, "com.welletro.realcolorspro"));
        return items;
    }

    private OurAppItem newItem(int iconId, int titleId, int summaryId, String packageName) {
        Context context = BasicApplication.getContext();
        // This returns null when the package is not installed or has no launchable activity, and
        // that null is what selects the store-page fallback.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(packageName)));
        }
        return new OurAppItem(iconId, context.getString(titleId), context.getString(summaryId), intent);
    }
}
