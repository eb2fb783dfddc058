/*
 * Puts OurAppsFragment in the content area and titles the action bar with the our_apps string,
 * with up closing the screen.
 */
package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.fragment.OurAppsFragment;

/**
 * Hosts OurAppsFragment, the list of the maker's other apps.
 */
public class OurAppsActivity extends BirdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.our_apps);

        // A saved state means the fragment manager already restored the fragment, so it is added
        // only on the first creation, never twice.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new OurAppsFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the activity, going back to its caller instead of a
            // declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
