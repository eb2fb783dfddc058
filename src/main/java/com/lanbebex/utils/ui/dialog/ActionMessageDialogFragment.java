package com.lanbebex.utils.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A title, a message and two buttons; the clicks go to the host's Callback with the dialog id.
 */
public class ActionMessageDialogFragment extends CallbackDialogFragment<ActionMessageDialogFragment.Callback> {

    public interface Callback {
        void onDialogActionMessagePositiveClick(int dialogId);
        void onDialogActionMessageNegativeClick(int dialogId);
    }

    public static ActionMessageDialogFragment newInstance(int dialogId, int titleId, int messageId,
                                                          int positiveId, int negativeId) {
        ActionMessageDialogFragment fragment = new ActionMessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        args.putInt("positiveId", positiveId);
        args.putInt("negativeId", negativeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int dialogId = args.getInt("dialogId");
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("titleId"))
                .setMessage(args.getInt("messageId"))
                .setPositiveButton(args.getInt("positiveId"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCallback().onDialogActionMessagePositiveClick(dialogId);
                    }
                })
                .setNegativeButton(args.getInt("negativeId"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCallback().onDialogActionMessageNegativeClick(dialogId);
                    }
                })
                .create();
    }
}
