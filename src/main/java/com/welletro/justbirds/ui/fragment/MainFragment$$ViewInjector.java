package com.welletro.justbirds.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

/**
 * Injects and resets the views of {@link MainFragment}.
 */
public class MainFragment$$ViewInjector {

    /** Finds the required views and assigns them to the annotated fields. */
    public static void inject(ButterKnife.Finder finder, final MainFragment target, Object source) {

        View view;

        // Throws if R.id.grid is missing from the layout; the text names the field in the message.
        view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
        target.mGrid = (GridView)view;
    }

    /** A static method to reset fields annotated with {@link butterknife.InjectView}. */
    public static void reset(MainFragment target) {

        // Called through ButterKnife.reset in onDestroyView.
        target.mGrid = null;
    }
}
