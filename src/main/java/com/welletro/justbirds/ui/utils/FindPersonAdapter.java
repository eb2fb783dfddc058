/*
 * List adapter that shows Parse users, each row with a name and a follow button. Rows are recycled
 * through a ViewHolder kept in the row's tag. Each follow button carries its ParseUser in its own
 * tag, and this adapter is the one click listener for all of them, passing that user to
 * StateManager.followPerson. A button is hidden when StateManager's following list already
 * contains a user with the same object id. StateManager is injected in the constructor from the
 * application graph.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.StateManager;
import com.parse.ParseUser;

import java.util.List;

import javax.inject.Inject;

public class FindPersonAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ParseUser> mItems;
    private LayoutInflater mInflater;
    @Inject StateManager mStateManager;

    static class ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.btn_follow) Button btnFollow;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public FindPersonAdapter(Context ctx, List<ParseUser> items) {
        mItems = items;
        mInflater = LayoutInflater.from(ctx);
        // Needs BirdsApplication.onCreate to have run, or inject hits a null graph.
        BirdsApplication.get().inject(this);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ParseUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row; otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_find_person, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParseUser item = getItem(position);
        holder.name.setText(item.getString("name"));
        // Storing the user on the button lets one shared listener know which row was clicked.
        holder.btnFollow.setTag(item);
        holder.btnFollow.setOnClickListener(this);

        // if person already followed, then hide follow button
        boolean alreadyFollowed = false;
        // A null list is treated as following nobody, so the button stays visible.
        List<ParseUser> following = mStateManager.getFollowing();
        if (following != null) {
            for (ParseUser parseUser : following) {
               // Matches by object id rather than reference; the scan is linear in the following
               // list for every row.
               if (parseUser.getObjectId().equals(item.getObjectId())) {
                   alreadyFollowed = true;
                   break;
               }
            }
        }
        // INVISIBLE keeps the button's space, and setting visibility in both cases resets recycled
        // rows.
        holder.btnFollow.setVisibility(alreadyFollowed ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        ParseUser parseUser = (ParseUser) v.getTag();
        mStateManager.followPerson(parseUser);
    }

    public void setItems(List<ParseUser> items) {
        // Does not call notifyDataSetChanged; the caller must do that for the list to redraw.
        mItems = items;
    }
}
