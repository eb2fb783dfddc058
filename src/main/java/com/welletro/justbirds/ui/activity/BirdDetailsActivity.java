/*
 * Shows a bird's details, with the common and Latin names from the intent in the action bar. The
 * details fragment is added only on first creation, and Up finishes the screen. While resumed the
 * screen listens on the bus, and each ToggleBars event switches between a shown action bar with
 * normal system UI and a hidden bar with low-profile system UI.
 */
package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.lanbebex.utils.misc.UiUtils;
import com.welletro.justbirds.ui.fragment.BirdDetailsFragment;
import com.welletro.justbirds.ui.utils.Events;
import com.squareup.otto.Subscribe;

public class BirdDetailsActivity extends BirdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String commonName = getIntent().getStringExtra("common_name");
        String latinName = getIntent().getStringExtra("latin_name");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(commonName);
        getActionBar().setSubtitle(latinName);

        // On a restore the fragment manager re-creates the earlier fragment, so adding here again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            BirdDetailsFragment frag = new BirdDetailsFragment();
            frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, frag);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to the time the screen
        // is in the foreground.
        mBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    public void onToggleBars(Events.ToggleBars event) {
        View decorView = getWindow().getDecorView();
        // The bar's current state picks the branch. If it is shown, it is hidden and the system
        // bars are dimmed; otherwise it is shown again, and 0 clears all visibility flags.
        boolean isShowing = getActionBar().isShowing();
        if (isShowing) {
            getActionBar().hide();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getActionBar().show();
            decorView.setSystemUiVisibility(0);
        }
    }
}
