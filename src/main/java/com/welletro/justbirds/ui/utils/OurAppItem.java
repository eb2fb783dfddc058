/*
 * Data holder for an app entry: icon resource id, title, summary and the Intent that opens it.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Intent;

public class OurAppItem {
    public int iconId;
    public String title;
    public String summary;
    public Intent launchIntent;

    /**
     * Leaves iconId at 0, meaning no icon resource is given.
     */
    public OurAppItem(String title, String summary, Intent intent) {
        this.title = title;
        this.summary = summary;
        this.launchIntent = intent;
    }

    public OurAppItem(int iconId, String title, String summary, Intent intent) {
        this.iconId = iconId;
        this.title = title;
        this.summary = summary;
        this.launchIntent = intent;
    }
}
