/*
 * Binds the two views of a LeaderboardAdapter row holder by id: inject looks up the name and count
 * texts inside source, and reset clears both fields to null.
 */
package com.welletro.justbirds.ui.utils;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class LeaderboardAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LeaderboardAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = (TextView) view;
  }

  public static void reset(LeaderboardAdapter.ViewHolder target) {
    target.name = null;
    target.count = null;
  }
}
