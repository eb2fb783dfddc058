/*
 * Shows a grid of birds loaded from the birds content provider, limited to showcase rows in the
 * current bird language and, when the action-bar search view is expanded, to names matching the
 * typed text. The search text is kept in the fragment arguments under "search_constraint"; every
 * change restarts loader LOADER_ID_DATA, and onCreateLoader reads it back to build the query. When
 * a load finishes, the species count is posted on the bus, the grid's column count is adjusted,
 * and the cursor is swapped into the adapter. Tapping a cell opens the photo screen for that bird,
 * and the options menu starts the other screens and dialogs.
 */
package com.welletro.justbirds.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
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
import android.widget.SearchView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.provider.UriHandler;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.BirdsQuery;
import com.welletro.justbirds.ui.activity.AllBirdPhotosActivity;
import com.welletro.justbirds.ui.activity.BirdMapActivity;
import com.welletro.justbirds.ui.activity.OurAppsActivity;
import com.welletro.justbirds.ui.activity.UserSightingsActivity;
import com.welletro.justbirds.ui.dialog.AddOnDialogFragment;
import com.welletro.justbirds.ui.dialog.LanguageDialogFragment;
import com.welletro.justbirds.ui.utils.BirdGridAdapter;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.BirdsStoreManager;
import com.welletro.justbirds.utils.BirdsUtils;
import com.welletro.justbirds.utils.RegionsUtils;
import com.squareup.otto.Subscribe;

import java.text.Normalizer;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class MainFragment extends BasicFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Only id handled by onCreateLoader; any other id makes it return a null loader.
     */
    private static final int LOADER_ID_DATA = 1;

    /**
     * Assigned by the members injector together with the superclass's injected members.
     */
    @Inject protected BirdsStoreManager mStoreManager;
    /**
     * Set by the view injector in onCreateView and nulled in onDestroyView, so it is only usable
     * between those two calls.
     */
    @InjectView(R.id.grid) GridView mGrid;
    private SimpleCursorAdapter mAdapter;

    /**
     * The arguments bundle is created here because later steps call getArguments().putString and
     * getString with no null check.
     */
    public static MainFragment newInstance() {
        MainFragment frag = new MainFragment();

        Bundle args = new Bundle();
        args.putString("search_constraint", null);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before onActivityCreated, which configures mGrid.
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor; onLoadFinished supplies one.
        mAdapter = new BirdGridAdapter(getActivity(), R.layout.row_bird_grid, null);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        // Without this, onCreateOptionsMenu and the search view are never set up.
        setHasOptionsMenu(true);

        // start without a search constraint
        getArguments().putString("search_constraint", null);
        // restartLoader, not initLoader, discards any earlier loader so the query is rebuilt from
        // the just-cleared constraint; the null args are fine because onCreateLoader reads the
        // constraint from getArguments() instead.
        getLoaderManager().restartLoader(LOADER_ID_DATA, null, this);

        // check network availability and display warning
        if (!NetUtils.isNetworkConnected())
            Toasts.showLong(R.string.network_unavailable);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // search view
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // The cast assumes the menu_search item in R.menu.main declares a SearchView as its action
        // view.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // the query listener is only attached while the search view is expanded
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchView.setOnQueryTextListener(onQueryTextListener);
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setOnQueryTextListener(null);

                // Collapsing clears the filter and reloads, so the full grid returns.
                getArguments().putString("search_constraint", null);
                getLoaderManager().restartLoader(LOADER_ID_DATA, null, MainFragment.this);
                return true;  // Return true to collapse action view
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only the map, life-list and unknown ids take their result from the
        // superclass instead.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_email) {
            BirdsUtils.sendFeedback(getActivity());
        } else if (id == R.id.menu_settings) {
            // Opens the language dialog seeded with the current bird language from the inherited
            // state manager.
            LanguageDialogFragment.newInstance(mStateManager.getBirdLanguage()).show(getActivity().getSupportFragmentManager(), "LanguageDialog");
        } else if (id == R.id.menu_tell) {
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity()).setType("text/*");
            intentBuilder.setChooserTitle(R.string.tell_others);
            intentBuilder.setSubject(getString(R.string.tell_subject));
            // The shared text embeds the store URL for this app's package name.
            intentBuilder.setText(getString(R.string.tell_text, mStoreManager.getUrl("com.welletro.justbirds")));
            Intent finalIntent = intentBuilder.createChooserIntent();
            // Shows the chooser, passing the no_app_share text for when no app can take the share.
            IntentUtils.startExternalIntentIfPossible(this, finalIntent, null, getString(R.string.no_app_share));
        } else if (id == R.id.menu_our_apps) {
            Intent intent = new Intent(getActivity(), OurAppsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_packages) {
            AddOnDialogFragment.newInstance(RegionsUtils.getAddOnsForSale()).show(getFragmentManager(), "PackageDialog");
        } else {
            // These two ids start their activity and still fall through to the superclass, whose
            // return value becomes the result.
            if (id == R.id.menu_map) {
                Intent intent = new Intent(getActivity(), BirdMapActivity.class);
                intent.putExtra("bird_map_type", 0);
                startActivity(intent);
            } else if (id == R.id.menu_life_list) {
                Intent intent = new Intent(getActivity(), UserSightingsActivity.class);
                intent.putExtra("user", BirdsUtils.getCurrentUser());
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Timber.d("clicked on text submit " + s);
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happened on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            Timber.d("Filter real time " + s);
            // Each keystroke stores the text and restarts the load, so typing "owl" runs three
            // queries: "o", "ow", then "owl".
            getArguments().putString("search_constraint", s);
            getLoaderManager().restartLoader(LOADER_ID_DATA, null, MainFragment.this);
            return true;
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id){
            case LOADER_ID_DATA:
                // Every query keeps only showcase rows in the language currently held by the state
                // manager.
                String selection = "use_showcase != 0";
                selection += " AND language = '" + mStateManager.getBirdLanguage() + "'";
                String selectionArgs[] = null;

                // handle search query
                String searchString = getArguments().getString("search_constraint");
                // Null means no search; an empty string is not null, so it still adds the clause,
                // and the "%%" patterns match any non-null value.
                if (searchString != null) {
                    // normalize strings for queries
                    String query = Normalizer.normalize(searchString, Normalizer.Form.NFD);

                    query = query.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    selection += " AND (translation_ascii LIKE ? OR bird_latin_name LIKE ?)";
                    // The text goes in as bound arguments, one copy for each of the two
                    // placeholders.
                    selectionArgs = new String[]{"%" + query + "%", "%" + query + "%"};
                }

                String[] projection = BirdsQuery.PROJECTION;

                // Rows are sorted by order, then family, then Latin name.
                loader = new CursorLoader(getActivity(),
                    BirdsContract.Birds.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    "bird_order ASC, bird_family ASC, bird_latin_name ASC,use_showcase DESC");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The count event and column change happen only for a real cursor; the adapter is swapped
        // either way.
        if (data != null) {
            int count = data.getCount();
            mBus.post(new Events.CountSpecies(count));

            // The column count is derived from the row count by BirdsUtils, then the grid is
            // redrawn.
            int numColumns = BirdsUtils.getBestNumColumns(count);
            mGrid.setNumColumns(numColumns);
            mGrid.invalidate();
        }
        // swapCursor does not close the previous cursor; the loader owns and closes it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes into the adapter's current cursor.
        goToDetails(mAdapter, i);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateLanguage(Events.UpdateLanguage event) {
        // Reloads so the selection picks up the new language; the stored search constraint is
        // kept.
        getLoaderManager().restartLoader(LOADER_ID_DATA, null, this);
    }

    // utils

    private void goToDetails(SimpleCursorAdapter adapter, final int position) {
        // getItem moves the adapter's cursor to the position and returns it, so the reads below
        // come from that row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String birdId = cursor.getString(BirdsQuery.AVIBASE_ID);

        Intent intent = new Intent(getActivity(), AllBirdPhotosActivity.class);
        // The bird id is appended to the birds content URI to form the detail URI.
        intent.setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId));
        intent.putExtra("common_name", cursor.getString(BirdsQuery.TRANSLATION));
        intent.putExtra("latin_name", cursor.getString(BirdsQuery.LATIN_NAME));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Clears the injected view fields so the destroyed view hierarchy is not held.
        ButterKnife.reset(this);
        super.onDestroyView();
    }
}
