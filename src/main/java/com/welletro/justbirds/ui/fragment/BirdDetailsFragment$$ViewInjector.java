/*
 * Copies the view with id pager from the inflated source into BirdDetailsFragment.mPager as a
 * ViewPager, and reset sets that field back to null; findRequiredView fails when the layout lacks
 * the id.
 */
package com.welletro.justbirds.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class BirdDetailsFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.welletro.justbirds.ui.fragment.BirdDetailsFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = (ViewPager) view;
    }

    public static void reset(com.welletro.justbirds.ui.fragment.BirdDetailsFragment target) {
        target.mPager = null;
    }
}
