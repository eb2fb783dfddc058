/*
 * Shows the bird rows for the current language as a photo grid, loaded through a CursorLoader and
 * displayed by AllBirdPhotosAdapter. onActivityCreated sets up the adapter and starts the loader.
 * onLoadFinished sizes the grid's columns from the row count, swaps the cursor into the adapter
 * and keeps the same cursor in mCursor. The menu handlers read row 0 of mCursor to open the
 * sighting map, a Wikipedia page or a sound search. Tapping a cell opens the details screen at
 * that grid position.
 */
package com.welletro.justbirds.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.provider.UriHandler;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.BirdsQuery;
import com.welletro.justbirds.ui.activity.BirdDetailsActivity;
import com.welletro.justbirds.ui.activity.BirdMapActivity;
import com.welletro.justbirds.ui.utils.AllBirdPhotosAdapter;
import com.welletro.justbirds.utils.BirdsUtils;

public class AllBirdPhotosFragment extends
        BasicFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final int LOADER_ID_DATA = 1;
    @InjectView(R.id.grid)
    GridView mGrid;
    private SimpleCursorAdapter mGridAdapter;

    /**
     * The same cursor object the adapter displays, so moving it here also moves the adapter's
     * cursor; CursorAdapter repositions it before each bind. It is null before the first load and
     * after a reset.
     */
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_bird_photos, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with a null cursor, so the grid is empty until onLoadFinished swaps in the loaded
        // rows.
        mGridAdapter = new AllBirdPhotosAdapter(getActivity(), R.layout.row_all_bird_photos, null);
        mGrid.setAdapter(mGridAdapter);
        mGrid.setOnItemClickListener(this);

        setHasOptionsMenu(true);

        // On re-creation, initLoader reuses the existing loader and redelivers its last cursor
        // instead of querying again.
        getLoaderManager().initLoader(LOADER_ID_DATA, null, this);

        if (!NetUtils.isNetworkConnected()) {
            // This is only a warning; the loader is already started and is not affected.
            Toasts.showLong(R.string.network_unavailable);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String selection;
        String[] selectionArgs;
        switch (id) {
            case LOADER_ID_DATA:
                // Limits rows to the language mStateManager currently reports. The value is
                // written into the selection string, so selectionArgs stays null.
                selection = "language = '" + mStateManager.getBirdLanguage() + "'";
                selectionArgs = null;
                loader = new CursorLoader(getActivity(), getUri(), BirdsQuery.PROJECTION, selection,
                        selectionArgs, "bird_order ASC, bird_family ASC, bird_latin_name ASC,use_showcase DESC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mCursor = cursor;
        // A null cursor leaves the column count unchanged, but it is still swapped in below, which
        // empties the grid.
        if (cursor != null) {
            int count = cursor.getCount();
            int numColumns = BirdsUtils.getBestNumColumns(count);
            mGrid.setNumColumns(numColumns);
            mGrid.invalidate();
        }
        // swapCursor does not close the previous cursor; the loader owns and closes the cursors it
        // delivers.
        mGridAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The loader is about to close the cursor, so the reference is dropped and the menu
        // handlers then do nothing.
        mCursor = null;
        mGridAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bird_photos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        // Each branch does nothing until a cursor with a row has arrived. Every handled id returns
        // true.
        if (id == R.id.menu_saw_bird) {
            if (mCursor != null && mCursor.getCount() > 0) {
                goToAddBirdToMap();
            }
        } else if (id == R.id.menu_info) {
            if (mCursor != null && mCursor.getCount() > 0) {
                // Row 0 is the first row in the sort order.
                mCursor.moveToPosition(0);
                String latinName = mCursor.getString(BirdsQuery.LATIN_NAME);
                String url = "http://en.wikipedia.org/wiki/" + latinName.replace(' ', '_');
                Intent intent = IntentUtils.newUrlIntent(url);
                IntentUtils.startExternalIntentIfPossible(this, intent);
            }
        } else if (id == R.id.menu_sounds) {
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToPosition(0);
                String latinName = mCursor.getString(BirdsQuery.LATIN_NAME);
                // Spaces become '+', so "Pica pica" yields query=Pica+pica.
                String link = "http://www.xeno-canto.org/explore?view=3&query=" + latinName.replace(' ', '+');
                Intent intent = IntentUtils.newUrlIntent(link);
                IntentUtils.startExternalIntentIfPossible(this, intent);
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goToDetails(mGridAdapter, position);
    }

    private void goToDetails(SimpleCursorAdapter adapter, int position) {
        // getItem moves the shared cursor to the position.
        Cursor item = (Cursor) adapter.getItem(position);
        // The AVIBASE_ID column identifies the bird in the content URI handed to the details
        // screen.
        String birdId = item.getString(BirdsQuery.AVIBASE_ID);
        Intent intent = new Intent(getActivity(), BirdDetailsActivity.class);
        intent.setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId));
        intent.putExtra("common_name", item.getString(BirdsQuery.TRANSLATION));
        intent.putExtra("latin_name", item.getString(BirdsQuery.LATIN_NAME));
        // BirdDetailsFragment reads a photo_position argument as its starting page. That page
        // equals this grid index only while both loaders keep the same selection and sort.
        intent.putExtra("photo_position", position);
        startActivity(intent);
    }

    /**
     * Precondition: mCursor is non-null and has at least one row, as the only caller checks.
     */
    public void goToAddBirdToMap() {
        mCursor.moveToPosition(0);
        String birdId = mCursor.getString(BirdsQuery.AVIBASE_ID);
        String birdName = mCursor.getString(BirdsQuery.TRANSLATION);
        Intent intent = new Intent(getActivity(), BirdMapActivity.class);
        intent.putExtra("bird_map_type", 2);
        intent.putExtra("bird_id", birdId);
        intent.putExtra("bird_name", birdName);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Clears mGrid through the generated injector once the view hierarchy is gone, so the
        // fragment holds no reference to the destroyed view.
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
