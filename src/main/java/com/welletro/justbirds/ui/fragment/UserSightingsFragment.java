/*
 * Shows one user's sightings as a multi-choice grid fed by a cursor loader, and lets the user
 * select and delete them through a contextual action mode. The user arrives as the "user"
 * parcelable argument, which picks the empty-state text, the menu entries and the query filter.
 * onActivityCreated builds the adapter, reopens action mode if it was on before a state save, then
 * starts the loader. onLoadFinished swaps in the cursor, sizes the grid columns and reports the
 * count. While mMode is non-null, taps update the selection title instead of opening details, and
 * ModeCallback clears the selection when the mode ends.
 */
package com.welletro.justbirds.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.provider.UriHandler;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.BirdsQuery;
import com.welletro.justbirds.ui.activity.AllBirdPhotosActivity;
import com.welletro.justbirds.ui.activity.BirdMapActivity;
import com.welletro.justbirds.ui.utils.BirdGridAdapter;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.BirdsUtils;

import timber.log.Timber;

public class UserSightingsFragment extends BasicFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	/**
	 * The only id onCreateLoader handles; any other id yields a null loader.
	 */
	private static final int LOADER_ID_DATA = 1;
	/**
	 * Ids for the items added in code in onCreateOptionsMenu; a given user gets only one of the
	 * two.
	 */
	private static final int MENU_EDIT = Menu.FIRST + 1;
	private static final int MENU_UNFOLLOW = Menu.FIRST + 2;
	@InjectView(R.id.grid) GridView mGrid;
	@InjectView(R.id.empty_sightings) TextView mEmptySightings;
	private BirdGridAdapter mAdapter;
	/**
	 * Non-null exactly while the contextual mode is on; it switches onItemClick from opening
	 * details to counting selections, and its null or non-null state is what onSaveInstanceState
	 * stores.
	 */
	private ActionMode mMode;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_sightings, container, false);
		// Fills mGrid and mEmptySightings from the inflated root, so they are set before
		// onActivityCreated uses them.
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the flag written in onSaveInstanceState; a first creation has no bundle and so
		// starts without action mode.
		boolean restoredActionMode = savedInstanceState != null && savedInstanceState.getBoolean("isActionMode");
		mAdapter = new BirdGridAdapter(getActivity(), R.layout.row_bird_grid, null);
		mGrid.setAdapter(mAdapter);
		// Multiple choice is on in both states, which is why onItemClick unchecks the tapped item
		// again when no mode is running.
		mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGrid.setOnItemClickListener(this);
		setHasOptionsMenu(true);
		User user = getArguments().getParcelable("user");
		mEmptySightings.setText(BirdsUtils.isCurrentUser(user) ? R.string.no_sightings : R.string.no_user_sightings);
		// Only the mode is reopened here; its title in onCreateActionMode comes from whatever
		// positions the grid has checked at that moment.
		if (restoredActionMode)
			mMode = getActivity().startActionMode(new ModeCallback());
		// The adapter was created with a null cursor, so the grid stays empty until onLoadFinished
		// swaps one in.
		getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
		// The network check only warns; the load above goes ahead either way.
		if (!NetUtils.isNetworkConnected()) {
			Toasts.showLong(R.string.network_unavailable);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only whether the mode was on is kept, not which items were selected.
		outState.putBoolean("isActionMode", mMode != null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.user_sightings, menu);
		User user = getArguments().getParcelable("user");
		// The own profile gets an Edit action that opens selection mode; another user's profile
		// gets an overflow Unfollow item instead.
		if (BirdsUtils.isCurrentUser(user)) {
			menu.add(Menu.CATEGORY_SYSTEM, MENU_EDIT, 1, R.string.edit)
					.setIcon(R.drawable.ic_action_edit_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			menu.add(Menu.CATEGORY_SYSTEM, MENU_UNFOLLOW, 5, R.string.unfollow)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case MENU_EDIT:
				// Edit starts a mode only if none is running, so a second tap does not stack a
				// second mode.
				if (mMode == null)
					mMode = getActivity().startActionMode(new ModeCallback());
				handled = true;
				break;

			case R.id.menu_map:
				User user = getArguments().getParcelable("user");
				Intent intent = new Intent(getActivity(), BirdMapActivity.class);
				intent.putExtra("bird_map_type", 1);
				intent.putExtra("user", user);
				startActivity(intent);
				handled = true;
				break;

			case MENU_UNFOLLOW:
				user = getArguments().getParcelable("user");
				mStateManager.unfollowPerson(user);
				break;
		}
		// Ids not handled above are passed to the base class.
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		switch (id) {
			case LOADER_ID_DATA:
				User user = getArguments().getParcelable("user");
				// Keeps rows with a non-zero use_showcase for this user, in the current bird
				// language and not deleted; the user id and language go in as bound arguments, not
				// into the text.
				String selection = "use_showcase != 0";
				selection += " AND user_id = ?";
				selection += " AND language = ?";
				selection += " AND is_deleted = 0";
				String[] selectionArgs = {String.valueOf(user.userId),
						String.valueOf(mStateManager.getBirdLanguage())};
				String[] projection = BirdsQuery.PROJECTION_SIGHTINGS;
				// Sorted by order, then family, then latin name; use_showcase descending only
				// breaks ties between rows with the same latin name.
				String sortOrder = "bird_order ASC, bird_family ASC, bird_latin_name ASC,use_showcase DESC";
				loader = new CursorLoader(getActivity(), BirdsContract.Sightings.CONTENT_URI_USER, projection,
						selection, selectionArgs, sortOrder);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// swapCursor does not close the old cursor, leaving its release to the loader.
		mAdapter.swapCursor(cursor);
		if (cursor != null) {
			int numItems = cursor.getCount();
			User user = getArguments().getParcelable("user");
			if (BirdsUtils.isCurrentUser(user)) {
				// Only the current user's count is posted on the bus, as a CountSpecies event.
				mBus.post(new Events.CountSpecies(numItems));
			}
			// The column count depends only on how many rows came back.
			int numColumns = BirdsUtils.getBestNumColumns(numItems);
			mGrid.setNumColumns(numColumns);
			mGrid.invalidate();
			mEmptySightings.setVisibility(numItems == 0 ? View.VISIBLE : View.GONE);
			// If the user's birdCount exceeds the rows returned, for example 30 against 25, a
			// toast says some sightings are not visible.
			if (user.birdCount > numItems) {
				Toasts.show(R.string.sightings_not_visible);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		// Outside action mode a tap opens the bird's photos; inside it, the grid has already
		// toggled the item and only the title is refreshed.
		if (mMode == null) {
			goToDetails(mAdapter, i);
			//after going back, this remains checked
			mGrid.setItemChecked(i, false);
		} else {
			updateCabTitle(mMode);
		}
	}

	/**
	 * The adapter returns its cursor moved to pos, so the three reads below come from that row;
	 * the bird id becomes the data URI of the photos screen.
	 */
	private void goToDetails(SimpleCursorAdapter adapter, int pos) {
		Cursor cursor = (Cursor) adapter.getItem(pos);
		String birdId = cursor.getString(BirdsQuery.AVIBASE_ID);
		Intent intent = new Intent(getActivity(), AllBirdPhotosActivity.class);
		intent.setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId));
		intent.putExtra("common_name", cursor.getString(BirdsQuery.TRANSLATION));
		intent.putExtra("latin_name", cursor.getString(BirdsQuery.LATIN_NAME));
		startActivity(intent);
	}

	private void updateCabTitle(ActionMode mode) {
		// The checked array can hold false entries for items that were unchecked, so true values
		// are counted instead of using size().
		SparseBooleanArray pos = mGrid.getCheckedItemPositions();
		int checked = 0;
		for (int i = 0; i < pos.size(); i++) {
			if (pos.valueAt(i))
				checked++;
		}
		Timber.d("update cab num = " + checked);
		// With nothing selected a prompt is shown; otherwise the plural string gets the count, so
		// 3 picks the form for three and fills in 3.
		if (checked > 0) {
			mode.setTitle(getResources().getQuantityString(R.plurals.birds_selected, checked, checked));
		} else {
			mode.setTitle(R.string.select_birds);
		}
	}


	/**
	 * Callback for the mode used to select and delete sightings; when the mode ends it clears the
	 * selection and resets mMode.
	 */
	private final class ModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.sightings_context, menu);
			// The title is set as soon as the menu is built, so a reopened mode shows the current
			// count at once.
			updateCabTitle(mode);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Every position is unchecked so that leaving the mode leaves no selection behind, and
			// mMode is cleared so taps open details again.
			for (int i = 0; i < mGrid.getAdapter().getCount(); i++)
				mGrid.setItemChecked(i, false);
			mMode = null;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
				case R.id.menu_delete:
					int deleted = 0;
					// Each checked grid position leads to one deleteSighting call by bird id;
					// false entries are skipped.
					SparseBooleanArray positions = mGrid.getCheckedItemPositions();
					for (int i = 0; i < positions.size(); i++) {
						if (positions.valueAt(i)) {
							// keyAt gives the grid position, and the returned cursor is moved to
							// that row, so the id read belongs to the selected sighting.
							Cursor currCursor = (Cursor) mGrid.getItemAtPosition(positions.keyAt(i));
							String birdId = currCursor.getString(BirdsQuery.AVIBASE_ID);
							Timber.d("Delete bird with id " + birdId);
							mStateManager.deleteSighting(birdId);
							deleted++;
						}
					}
					// The toast appears only when something was deleted; two deletions pick the
					// plural form for two.
					if (deleted > 0) {
						String msg = getResources().getQuantityString(R.plurals.birds_deleted, deleted, deleted);
						Toasts.show(msg);
					}
					// Finishing the mode leads to onDestroyActionMode, which unchecks the items
					// and sets mMode to null.
					mMode.finish();
					handled = true;
					break;
				default:
					break;
			}
			return handled;
		}
	}
}
