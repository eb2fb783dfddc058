/*
 * Binds and clears the grid row holder's two fields: inject finds the photo and the common-name
 * text by id in source and casts them, and reset sets both back to null.
 */
package com.welletro.justbirds.ui.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class BirdGridAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BirdGridAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so a row layout without both views fails on
    // inflation, not on bind.
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.common_name, "field 'commonName'");
    target.commonName = (TextView) view;
  }

  public static void reset(BirdGridAdapter.ViewHolder target) {
    target.photo = null;
    target.commonName = null;
  }
}
