/*
 * Binds the two views of a FindPersonAdapter row holder by id: inject looks up the name text and
 * follow button inside source, and reset clears both fields to null.
 */
package com.welletro.justbirds.ui.utils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class FindPersonAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindPersonAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, using the quoted field description in its
    // message.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'btnFollow'");
    target.btnFollow = (Button) view;
  }

  public static void reset(FindPersonAdapter.ViewHolder target) {
    target.name = null;
    target.btnFollow = null;
  }
}
