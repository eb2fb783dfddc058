/*
 * Shows the Google Play services error dialog for an error code stored in the arguments under
 * DIALOG_ERROR, and tells the injected StateManager when the dialog is dismissed.
 */
package com.welletro.justbirds.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welletro.justbirds.net.GoogleManager;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.utils.BirdsApplication;

import javax.inject.Inject;

public class GoogleErrorDialogFragment extends DialogFragment {
    public static final String DIALOG_ERROR = "dialog_error";

    @Inject protected StateManager mStateManager;

    public GoogleErrorDialogFragment() {
        // Injecting in the constructor also covers the framework's own construction of this
        // fragment when it is restored, which uses the no-argument constructor.
        BirdsApplication.get().inject(this);
    }

    /**
     * Keeps the error code in the arguments Bundle so that it survives recreation.
     */
    public static GoogleErrorDialogFragment newInstance(int errorCode) {
        GoogleErrorDialogFragment fragment = new GoogleErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the error code and retrieve the appropriate dialog
        int errorCode = getArguments().getInt(DIALOG_ERROR);
        // The resolution result comes back to the hosting activity's onActivityResult.
        return GooglePlayServicesUtil.getErrorDialog(errorCode,
                getActivity(), GoogleManager.REQUEST_RESOLVE_ERROR);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super, on every dismissal, whether or not the user resolved the error.
        mStateManager.onDialogGoogleDismissed();
    }
}
