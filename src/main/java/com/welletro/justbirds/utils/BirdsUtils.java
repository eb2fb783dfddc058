package com.welletro.justbirds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.parse.ParseUser;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;

import java.util.UUID;

public class BirdsUtils {
    /** Where photo reports and feedback are sent. */
    private static final String FEEDBACK_EMAIL = "feedback@example.com";
    private static final String KEY_LOCAL_USER_ID = "local_user_id";

    /**
     * The id under which this device's sightings are stored. It is made once, kept in the
     * settings and never changes, signed in to the cloud or not.
     */
    public static synchronized String getCurrentUserId() {
        String userId = PrefsUtils.getSetting(KEY_LOCAL_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            PrefsUtils.saveSetting(KEY_LOCAL_USER_ID, userId);
        }
        return userId;
    }

    /**
     * The device owner: the cloud account's name when signed in (else the life list title) and
     * the number of species in the local, not deleted sightings.
     */
    public static User getCurrentUser() {
        Context context = BasicApplication.getContext();
        User user = new User();
        user.userId = getCurrentUserId();
        ParseUser parseUser = ParseUser.getCurrentUser();
        String name = parseUser != null ? parseUser.getString("name") : null;
        user.name = TextUtils.isEmpty(name) ? context.getString(R.string.life_list) : name;
        Cursor cursor = context.getContentResolver().query(BirdsContract.Sightings.CONTENT_URI,
                new String[] {"COUNT(DISTINCT bird_avibase_id)"}, "user_id = ? AND is_deleted = 0",
                new String[] {user.userId}, null);
        if (cursor != null) {
            try {
                user.birdCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
        return user;
    }

    public static boolean isCurrentUser(User user) {
        return user != null && getCurrentUserId().equals(user.userId);
    }

    /**
     * Grid columns for itemCount photos: the num_columns_photos_max_N value for the smallest N
     * that holds them, num_columns_photos beyond 10; never more columns than items, at least one.
     */
    public static int getBestNumColumns(int itemCount) {
        Resources res = BasicApplication.getContext().getResources();
        int columnsId;
        if (itemCount <= 2) {
            columnsId = R.integer.num_columns_photos_max_2;
        } else if (itemCount <= 3) {
            columnsId = R.integer.num_columns_photos_max_3;
        } else if (itemCount <= 6) {
            columnsId = R.integer.num_columns_photos_max_6;
        } else if (itemCount <= 8) {
            columnsId = R.integer.num_columns_photos_max_8;
        } else if (itemCount <= 10) {
            columnsId = R.integer.num_columns_photos_max_10;
        } else {
            columnsId = R.integer.num_columns_photos;
        }
        return Math.max(1, Math.min(res.getInteger(columnsId), itemCount));
    }

    public static void flagPhoto(Activity activity, String photoId, String commonName) {
        sendEmail(activity, R.string.subject_flag_photo, activity.getString(R.string.body_flag_photo, photoId, commonName));
    }

    public static void sendFeedback(Activity activity) {
        sendEmail(activity, R.string.subject_feedback, null);
    }

    private static void sendEmail(Activity activity, int subjectId, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", FEEDBACK_EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectId));
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        IntentUtils.startExternalIntentIfPossible(activity, intent, activity.getString(R.string.no_app_feedback));
    }
}
