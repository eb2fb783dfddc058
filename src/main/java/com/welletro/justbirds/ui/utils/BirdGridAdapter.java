/*
 * Cursor adapter for the sightings grid: each cell shows a bird's medium photo through Picasso and
 * its translated common name. newView inflates the row layout and keeps a ViewHolder in the tag.
 * bindView reads that holder and fills both views from the cursor's current row.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsQuery;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class BirdGridAdapter extends SimpleCursorAdapter {

	@Inject
	Picasso mPicasso;

	private LayoutInflater inflater;
	private int rowLayout;

	public BirdGridAdapter(Context ctx, int layout, Cursor c) {
		// Empty column and view arrays leave all binding to bindView; flag 0 means no content
		// observer is registered.
		super(ctx, layout, c, new String[]{}, new int[]{}, 0);
		inflater = LayoutInflater.from(ctx);
		rowLayout = layout;
		BirdsApplication.get().inject(this);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = inflater.inflate(rowLayout, parent, false);
		ViewHolder holder = new ViewHolder(row);
		row.setTag(holder);
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) row.getTag();
		String url = cursor.getString(BirdsQuery.URL_MEDIUM);
		// The placeholder shows while loading and also when the load fails; fit and centerCrop
		// fill the cell at its measured size.
		mPicasso.load(url)
				.placeholder(R.drawable.bird_placeholder)
				.error(R.drawable.bird_placeholder)
				.fit()
				.centerCrop()
				.into(holder.photo);

		// The text is set on every bind, so a recycled cell never keeps the previous bird's name.
		holder.commonName.setText(cursor.getString(BirdsQuery.TRANSLATION));
	}

	static class ViewHolder {
		@InjectView(R.id.photo) ImageView photo;
		@InjectView(R.id.common_name) TextView commonName;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
