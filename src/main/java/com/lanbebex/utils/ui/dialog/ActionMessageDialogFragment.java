package com.lanbebex.utils.ui.dialog;

/**
 * A dialog whose positive and negative clicks go to the host's Callback with the dialog id.
 */
public abstract class ActionMessageDialogFragment extends CallbackDialogFragment<ActionMessageDialogFragment.Callback> {

    public interface Callback {
        void onDialogActionMessagePositiveClick(int dialogId);
        void onDialogActionMessageNegativeClick(int dialogId);
    }
}
