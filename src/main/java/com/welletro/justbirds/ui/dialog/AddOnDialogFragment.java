/*
 * Builds an alert dialog listing the add-ons passed to newInstance, each row showing a flag, a
 * name and a species count, and hands the tapped row's position to the host activity through
 * Callback. The list travels in the fragment arguments, so the dialog can be rebuilt after
 * recreation.
 */
package com.welletro.justbirds.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.utils.ui.dialog.CallbackDialogFragment;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.BirdAddOn;

import java.util.ArrayList;

/**
 * Lists the add-ons for sale and reports the chosen one to the host's Callback.
 */
public class AddOnDialogFragment extends CallbackDialogFragment<AddOnDialogFragment.Callback> {

    public interface Callback {
        /**
         * @param position the position of the chosen add-on in the list given to newInstance
         */
        public void onDialogPackagePositiveClick(int position);
    }

    /**
     * BirdAddOn must be Parcelable to go into the arguments; onCreateDialog reads the list back
     * under the same "addOns" key.
     */
    public static AddOnDialogFragment newInstance(ArrayList<BirdAddOn> addOns) {
        AddOnDialogFragment fragment = new AddOnDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("addOns", addOns);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<BirdAddOn> addOns = getArguments().getParcelableArrayList("addOns");
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The adapter keeps the caller's order, so position 2 in the callback is the third add-on
        // of the list given to newInstance.
        ArrayAdapter<BirdAddOn> adapter = new ArrayAdapter<BirdAddOn>(getActivity(), R.layout.row_bird_package, addOns) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates row_bird_package only for
                // new rows.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.row_bird_package, parent, false);
                BirdAddOn addOn = getItem(position);
                ((ImageView) row.findViewById(R.id.flag)).setImageResource(addOn.icFlag);
                ((TextView) row.findViewById(R.id.name)).setText(addOn.name);
                ((TextView) row.findViewById(R.id.count)).setText(getString(R.string.num_bird_species, addOn.numSpecies));
                return row;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_purchase);
        // A tap on a row reports its position; the dialog then dismisses itself.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getCallback casts the host activity without a check, so a host that does not
                // implement Callback fails here with a ClassCastException.
                getCallback().onDialogPackagePositiveClick(which);
            }
        });
        // Cancel has no listener: it only dismisses, and the host hears nothing.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
