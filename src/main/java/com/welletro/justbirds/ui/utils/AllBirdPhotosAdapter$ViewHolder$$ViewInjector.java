/*
 * Binds and clears the photo row holder's single image field: inject finds the photo view by id in
 * source, and reset sets the field back to null.
 */
package com.welletro.justbirds.ui.utils;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welletro.justbirds.R;

public class AllBirdPhotosAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AllBirdPhotosAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = (ImageView) view;
  }

  public static void reset(AllBirdPhotosAdapter.ViewHolder target) {
    target.photo = null;
  }
}
