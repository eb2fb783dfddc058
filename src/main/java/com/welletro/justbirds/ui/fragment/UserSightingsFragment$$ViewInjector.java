/*
 * Binds and clears the two view fields of the sightings fragment: inject looks up the grid and the
 * empty-state text by id in source and casts them, and reset sets both back to null.
 */
package com.welletro.justbirds.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class UserSightingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserSightingsFragment target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the quoted
    // field name goes into that error message.
    view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
    target.mGrid = (GridView) view;
    view = finder.findRequiredView(source, R.id.empty_sightings, "field 'mEmptySightings'");
    target.mEmptySightings = (TextView) view;
  }

  public static void reset(UserSightingsFragment target) {
    target.mGrid = null;
    target.mEmptySightings = null;
  }
}
