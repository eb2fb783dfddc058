package com.lanbebex.utils.misc;

import android.content.Intent;
import android.os.Bundle;

public class UiUtils {

    /**
     * Fragment arguments from an intent: all its extras, plus its data Uri under "_uri". Never
     * null, even for an intent with neither.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        if (intent.getData() != null) {
            arguments.putParcelable("_uri", intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }
        return arguments;
    }
}
