package com.lanbebex.utils.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;

public class IntentUtils {

    public static Intent newUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static boolean startExternalIntentIfPossible(Fragment fragment, Intent intent) {
        return startExternalIntentIfPossible(fragment, intent, null,
                BasicApplication.getContext().getString(R.string.no_app_action));
    }

    /**
     * Starts the intent only if some activity handles it, otherwise shows notFoundMessage.
     *
     * @param options activity options, may be null.
     * @return whether the intent was started.
     */
    public static boolean startExternalIntentIfPossible(Fragment fragment, Intent intent, Bundle options,
                                                        String notFoundMessage) {
        return start(fragment.getActivity(), intent, options, notFoundMessage);
    }

    public static boolean startExternalIntentIfPossible(Activity activity, Intent intent, String notFoundMessage) {
        return start(activity, intent, null, notFoundMessage);
    }

    private static boolean start(Activity activity, Intent intent, Bundle options, String notFoundMessage) {
        if (activity == null) {
            return false;
        }
        // The system chooser always resolves; what matters is whether any app takes its target.
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (activity.getPackageManager().resolveActivity(target, 0) == null) {
            Toasts.show(notFoundMessage);
            return false;
        }
        activity.startActivity(intent, options);
        return true;
    }
}
