/*
 * Shows a full-screen FindPersonFragment below an action bar whose up button closes the activity.
 */
package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.welletro.justbirds.ui.fragment.FindPersonFragment;

/**
 * Hosts FindPersonFragment, which finishes this activity when its search view collapses.
 */
public class FindPersonActivity extends BirdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new FindPersonFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, returning to whichever activity started this one rather than to a
            // fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
