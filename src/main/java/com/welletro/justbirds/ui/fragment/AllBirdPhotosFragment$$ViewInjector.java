/*
 * Copies the view with id grid from the inflated source into AllBirdPhotosFragment.mGrid as a
 * GridView, and reset sets that field back to null; findRequiredView fails when the layout lacks
 * the id.
 */
package com.welletro.justbirds.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class AllBirdPhotosFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.welletro.justbirds.ui.fragment.AllBirdPhotosFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
        target.mGrid = (GridView) view;
    }

    public static void reset(com.welletro.justbirds.ui.fragment.AllBirdPhotosFragment target) {
        target.mGrid = null;
    }
}
