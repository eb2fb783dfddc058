/*
 * Shows either a sign-in button or a user leaderboard, switching a ViewFlipper on whether
 * mStateManager reports the cloud as activated. The leaderboard loader starts only once the cloud
 * is active, from onActivityCreated or a later CloudActivated event. Its cursor, sorted by count
 * descending, feeds LeaderboardAdapter. Tapping a leaderboard row or the own-sightings entry opens
 * UserSightingsActivity for that user and then tells the host through Callback.onNewActivity. The
 * add-person button opens the person search.
 */
package com.welletro.justbirds.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.SignInButton;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.LeaderboardQuery;
import com.welletro.justbirds.ui.activity.FindPersonActivity;
import com.welletro.justbirds.ui.activity.UserSightingsActivity;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.ui.utils.LeaderboardAdapter;
import com.welletro.justbirds.utils.BirdsUtils;
import com.squareup.otto.Subscribe;

public class LeftFragment extends
        CallbackListFragment<LeftFragment.Callback> implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Child indices of mFlipper: 0 is shown while the cloud is not activated, and 1 shows the
     * leaderboard.
     */
    private static final int FLIPPER_SIGN_IN = 0;
    private static final int FLIPPER_LEADERBOARD = 1;

    private static final int LOADER_ID_DATA = 1;

    @InjectView(R.id.btn_sync_cloud)
    SignInButton mBtnSyncCloud;
    @InjectView(R.id.flipper)
    ViewFlipper mFlipper;
    @InjectView(R.id.btn_add_person)
    ImageView mBtnAddPerson;
    @InjectView(R.id.my_sightings)
    LinearLayout mMySightings;

    private LeaderboardAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_left, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with a null cursor, so the list stays empty until the leaderboard loader
        // delivers.
        mAdapter = new LeaderboardAdapter(getActivity(), null);
        setListAdapter(mAdapter);
        // Picks the flipper child and may start the loader, so it needs mFlipper injected and the
        // adapter already set.
        updateViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_DATA:
                loader = new CursorLoader(getActivity(), BirdsContract.Users.CONTENT_URI_LEADERBOARD,
                        LeaderboardQuery.PROJECTION, null, null,
                        "count DESC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor leaves closing the old cursor to the loader.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks mStateManager for a fresh leaderboard on every resume.
        mStateManager.refreshLeaderboard();
    }

    @OnClick(R.id.btn_sync_cloud)
    public void onSyncCloud() {
        mStateManager.signInGoogle();
    }

    @OnClick(R.id.btn_add_person)
    public void onAddPerson() {
        Intent intent = new Intent(getActivity(), FindPersonActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.my_sightings)
    public void onMySightings() {
        Intent intent = new Intent(getActivity(), UserSightingsActivity.class);
        intent.putExtra("user", BirdsUtils.getCurrentUser());
        startActivity(intent);
        // The host is told only after the new activity has been started.
        getCallback().onNewActivity();
    }

    @Subscribe
    public void onCloudActivated(Events.CloudActivated event) {
        updateViews();
        // Asks mStateManager to clear the event once the views are updated.
        mStateManager.clearCloudActivatedEvent();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem moves the adapter's cursor to this row, so the reads below come from it.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String userId = cursor.getString(LeaderboardQuery.USER_ID);
        String userName = cursor.getString(LeaderboardQuery.USER_NAME);
        // The User is built from the leaderboard row alone, holding only its id, name and bird
        // count.
        User user = new User();
        user.userId = userId;
        user.name = userName;
        user.birdCount = cursor.getInt(LeaderboardQuery.COUNT);

        Intent intent = new Intent(getActivity(), UserSightingsActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        getCallback().onNewActivity();
    }

    private void updateViews() {
        if (!mStateManager.isCloudActivated()) {
            mFlipper.setDisplayedChild(FLIPPER_SIGN_IN);
        } else {
            mFlipper.setDisplayedChild(FLIPPER_LEADERBOARD);
            // initLoader reuses an existing loader with this id, so calling updateViews again
            // after a CloudActivated event does not start a second query.
            getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
        }
    }

    /**
     * Implemented by the host and reached through getCallback(); it is called right after a user's
     * sightings screen is opened.
     */
    public interface Callback {
        void onNewActivity();
    }

}
