/*
 * Lets the user search for people. The search action view is expanded as soon as the menu is
 * built, and a submitted query goes to mStateManager.findPerson. Results come back as an Otto
 * FindPerson event, which replaces the adapter's items. Collapsing the search finishes the host
 * activity, and a FollowPerson event only redraws the current rows.
 */
package com.welletro.justbirds.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.ui.utils.FindPersonAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

public class FindPersonFragment extends BasicListFragment {

    private FindPersonAdapter mAdapter;
    /**
     * Submitting hands the query to mStateManager.findPerson, and results arrive later through
     * onFindPerson. Returning false on text change lets SearchView keep its default handling.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            mStateManager.findPerson(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_person, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The list stays empty until the first successful FindPerson event.
        mAdapter = new FindPersonAdapter(getActivity(), new ArrayList<>());
        setListAdapter(mAdapter);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.find_person, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_find_person);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.find_person_hint));
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // The query listener is attached only while the search view is expanded.
                searchView.setOnQueryTextListener(onQueryTextListener);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searchView.setOnQueryTextListener(null);
                // Collapsing the search closes the screen
                if (getActivity() != null) {
                    getActivity().finish();
                    mStateManager.clearFindPersonEvent();
                }
                return true;
            }
        });
        // Expanding at once opens the screen in search mode and triggers onMenuItemActionExpand,
        // which attaches the query listener.
        searchMenuItem.expandActionView();
    }

    @Subscribe
    public void onFindPerson(Events.FindPerson event) {
        Timber.d("Found persons");
        // Only successful events update the list. Other types are ignored.
        if (event.type == Events.EVENT_TYPE_SUCCESS) {
            mAdapter.setItems(event.parseUsers);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onFollowPerson(Events.FollowPerson event) {
        Timber.d("Followed person");
        // Only redraws the current rows; the item list itself is not changed.
        mAdapter.notifyDataSetChanged();
    }

}
