/*
 * Binds four views from the inflated layout into LeftFragment's fields and attaches click handlers
 * to three of them, each forwarding to a fragment method; reset clears all four fields.
 */
package com.welletro.justbirds.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.common.SignInButton;
import com.welletro.justbirds.R;

public class LeftFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.welletro.justbirds.ui.fragment.LeftFragment target, Object source) {
        View view;
        // findRequiredView fails when the id is missing, and the description string names the
        // field and method for that error.
        view = finder.findRequiredView(source, R.id.btn_sync_cloud, "field 'mBtnSyncCloud' and method 'onSyncCloud'");
        target.mBtnSyncCloud = (SignInButton) view;
        // DebouncingOnClickListener drops further debounced clicks until its posted reset runs on
        // the main thread, so a fast double tap calls onSyncCloud once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View view) {
                        target.onSyncCloud();
                    }
                });
        // The flipper gets no click handler, so it is cast and assigned in one step.
        target.mFlipper = (ViewFlipper) finder.findRequiredView(source, R.id.flipper, "field 'mFlipper'");
        view = finder.findRequiredView(source, R.id.btn_add_person, "field 'mBtnAddPerson' and method 'onAddPerson'");
        target.mBtnAddPerson = (ImageView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View view) {
                        target.onAddPerson();
                    }
                });
        view = finder.findRequiredView(source, R.id.my_sightings, "field 'mMySightings' and method 'onMySightings'");
        target.mMySightings = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View view) {
                        target.onMySightings();
                    }
                });
    }

    /**
     * Only the fields are cleared; the click listeners set during inject stay on the views.
     */
    public static void reset(com.welletro.justbirds.ui.fragment.LeftFragment target) {
        target.mBtnSyncCloud = null;
        target.mFlipper = null;
        target.mBtnAddPerson = null;
        target.mMySightings = null;
    }
}
