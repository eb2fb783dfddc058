/*
 * Shows the photos for the current-language bird rows in a ViewPager backed by a PhotosAdapter
 * over the loaded cursor. The pager starts at the index given in the photo_position argument. A
 * CursorLoader with the same selection and sort as the photo grid supplies the cursor, and each
 * load stores it in mCursor and rebuilds the pager adapter. Page changes are written back into the
 * arguments. The menu handlers read the row at the current page to open the author's profile or
 * flag the photo.
 */
package com.welletro.justbirds.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsQuery;
import com.welletro.justbirds.ui.utils.PhotosAdapter;
import com.welletro.justbirds.utils.BirdsUtils;

public class BirdDetailsFragment extends BasicFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

    private static final int LOADER_ID_DATA = 1;

    private static final int MENU_DELETE_PHOTO = 2;
    private static final int MENU_SET_SHOWCASE = 3;

    @InjectView(R.id.pager)
    ViewPager mPager;

    private Cursor mCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bird_details, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps two pages on each side of the current one alive, so nearby photos stay loaded
        // while swiping.
        mPager.setOffscreenPageLimit(2);

        setHasOptionsMenu(true);

        getLoaderManager().initLoader(LOADER_ID_DATA, null, this);

        if (!NetUtils.isNetworkConnected()) {
            Toasts.showLong(R.string.network_unavailable);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bird_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.menu_author) {
            // With no cursor yet, the item is still reported as handled.
            if (mCursor == null) {
                return ret;
            }
            // Assumes the pager index equals the cursor row, which holds while both use this query
            // and sort.
            mCursor.moveToPosition(mPager.getCurrentItem());
            String urlProfile = mCursor.getString(BirdsQuery.URL_PROFILE);
            Intent intent = IntentUtils.newUrlIntent(urlProfile);
            IntentUtils.startExternalIntentIfPossible(this, intent);
        } else if (id == R.id.menu_flag_photo) {
            if (mCursor != null) {
                mCursor.moveToPosition(mPager.getCurrentItem());
                String photoId = mCursor.getString(BirdsQuery.PHOTO_ID);
                String commonName = mCursor.getString(BirdsQuery.TRANSLATION);
                BirdsUtils.flagPhoto(getActivity(), photoId, commonName);
            }
            // Returns true whether or not a cursor was present, so the superclass never sees this
            // item.
            return ret;
        }
        // Reached for any id other than the two handled above.
        ret = super.onOptionsItemSelected(item);
        return ret;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String selection;
        String[] selectionArgs;
        switch (id) {
            case LOADER_ID_DATA:
                // Same selection and sort as AllBirdPhotosFragment, so pager index n and grid
                // position n name the same row.
                selection = "language = '" + mStateManager.getBirdLanguage() + "'";
                selectionArgs = null;
                loader = new CursorLoader(getActivity(), getUri(), BirdsQuery.PROJECTION, selection, selectionArgs,
                        "bird_order ASC, bird_family ASC, bird_latin_name ASC,use_showcase DESC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mCursor = cursor;
        // Every load, including a reload after the data changes, rebuilds the pager adapter and
        // restores the page.
        updateViews(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // A null cursor makes both menu actions do nothing until the next load.
        mCursor = null;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    private void updateViews(Cursor cursor) {
        // A fresh adapter is built for each cursor, so the pager's pages always follow the latest
        // load.
        PhotosAdapter adapter = new PhotosAdapter(getActivity(), cursor);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);
        // getArguments() must be non-null here, and a missing key gives page 0. If the user swipes
        // to page 5, onPageSelected stores 5, so a later reload returns to page 5 rather than to
        // the photo first opened.
        int position = getArguments().getInt("photo_position");
        mPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Writing into the arguments bundle keeps the page across reloads, and across re-creation
        // because arguments are saved with fragment state.
        getArguments().putInt("photo_position", position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
