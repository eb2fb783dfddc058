package com.welletro.justbirds.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbebex.utils.ui.dialog.CallbackDialogFragment;
import com.welletro.justbirds.R;

/**
 * A single-choice language picker that reports the selected language code to the host's Callback
 * when OK is pressed.
 */
public class LanguageDialogFragment extends CallbackDialogFragment<LanguageDialogFragment.Callback> {

    public interface Callback {
        public void onDialogLanguagePositiveClick(String chosenLanguage);
    }


    public static LanguageDialogFragment newInstance(String currentLanguage) {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        Bundle args = new Bundle();
        args.putString("currentLanguage", currentLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.preferred_language);

        String currentLanguage = getArguments().getString("currentLanguage");
        // language_codes must line up index for index with R.array.languages, because the click
        // index from the displayed labels is used to look up the code.
        final String[] langsCode = getResources().getStringArray(R.array.language_codes);

        // If currentLanguage is null or is not among the codes, the first entry (index 0) is shown
        // as checked, and its code is stored below so that OK reports what is shown.
        int checkedItem = 0;
        for (int i=0; i < langsCode.length; i++) {
            String lang = langsCode[i];
            if (lang.equals(currentLanguage)) {
                checkedItem = i;
                break;
            }
        }
        getArguments().putString("currentLanguage", langsCode[checkedItem]);

        builder.setSingleChoiceItems(R.array.languages, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Storing the choice in the arguments bundle keeps it across recreation and lets
                // the OK handler read it from the same place.
                getArguments().putString("currentLanguage", langsCode[i]);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // If the list was never tapped, this is the code of the item shown as checked.
                String chosenLanguage = getArguments().getString("currentLanguage");
                getCallback().onDialogLanguagePositiveClick(chosenLanguage);
            }
        });

        return builder.create();
    }
}
