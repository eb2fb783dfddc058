/*
 * Cursor adapter that shows one photo per row, loading each row's medium image url into an
 * ImageView with Picasso. newView inflates the row layout and stores a ViewHolder in the row's
 * tag. bindView reuses that holder, so the view is looked up by id once per row view, not on each
 * bind.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsQuery;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class AllBirdPhotosAdapter extends SimpleCursorAdapter {

	@Inject
	Picasso mPicasso;

	private LayoutInflater inflater;
	private int rowLayout;

	public AllBirdPhotosAdapter(Context ctx, int layout, Cursor c) {
		// Empty column and view arrays mean the base class binds nothing, so bindView does all of
		// it; flag 0 registers no content observer, leaving reloads to whoever supplies the
		// cursor.
		super(ctx, layout, c, new String[]{}, new int[]{}, 0);
		inflater = LayoutInflater.from(ctx);
		rowLayout = layout;
		BirdsApplication.get().inject(this);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent is passed only for layout parameters; with false the grid attaches the row
		// itself.
		View row = inflater.inflate(rowLayout, parent, false);
		ViewHolder holder = new ViewHolder(row);
		row.setTag(holder);
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) row.getTag();
		// Both loading and a failed load show the placeholder.
		String url = cursor.getString(BirdsQuery.URL_MEDIUM);
		// A recycled row gets a new request into the same ImageView, and fit with centerCrop
		// scales each image to fill the view's measured size.
		mPicasso.load(url)
				.placeholder(R.drawable.bird_placeholder)
				.error(R.drawable.bird_placeholder)
				.fit()
				.centerCrop()
				.into(holder.photo);
	}

	static class ViewHolder {
		@InjectView(R.id.photo) ImageView photo;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
