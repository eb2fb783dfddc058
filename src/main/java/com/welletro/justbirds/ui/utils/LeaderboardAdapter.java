/*
 * Cursor adapter for leaderboard rows showing a user name and that user's bird count, with the
 * current user's row highlighted. The empty from/to arrays give SimpleCursorAdapter no columns to
 * map, so display is done entirely here: newView inflates a row and attaches a ViewHolder, and
 * bindView reads columns by the LeaderboardQuery indices. Flag 0 means the base adapter registers
 * no content observer.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.LeaderboardQuery;
import com.welletro.justbirds.utils.BirdsUtils;

public class LeaderboardAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater;

    static class ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.count) TextView count;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public LeaderboardAdapter(Context ctx, Cursor cursor) {
        super(ctx, R.layout.row_person, cursor, new String[]{}, new int[]{}, 0);
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.row_person, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        view.setTag(vh);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();
        String name = cursor.getString(LeaderboardQuery.USER_NAME);
        // A null or empty name falls back to the life list label.
        if (TextUtils.isEmpty(name)) {
            name = mContext.getString(R.string.life_list);
        }
        vh.name.setText(name);
        int count = cursor.getInt(LeaderboardQuery.COUNT);
        // The count both picks the plural form and fills its format argument, so 1 uses the
        // singular text and 5 the plural one.
        vh.count.setText(mContext.getResources().getQuantityString(R.plurals.num_birds, count, count));

        // highlight current person
        String userId = cursor.getString(LeaderboardQuery.USER_ID);
        // Both branches set colours because recycled rows would otherwise keep the highlight from
        // a previous bind.
        if (BirdsUtils.getCurrentUserId().equals(userId)) {
            vh.name.setTextColor(context.getResources().getColor(R.color.main_light));
            vh.count.setTextColor(context.getResources().getColor(R.color.main_light));
        } else {
            vh.name.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
            vh.count.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
        }
    }
}
