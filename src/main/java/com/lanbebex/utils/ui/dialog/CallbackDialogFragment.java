package com.lanbebex.utils.ui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * A dialog that reports to its host activity, which implements T.
 */
public abstract class CallbackDialogFragment<T> extends DialogFragment {

    @SuppressWarnings("unchecked")
    protected T getCallback() {
        return (T) getActivity();
    }
}
