package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lanbebex.utils.misc.UiUtils;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.ui.fragment.UserSightingsFragment;
import com.welletro.justbirds.ui.utils.Events;
import com.squareup.otto.Subscribe;

/**
 * Hosts UserSightingsFragment for the "user" extra. The title is the user's name, and the
 * subtitle follows the CountSpecies events the fragment posts for the current user.
 */
public class UserSightingsActivity extends BirdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        User user = getIntent().getParcelableExtra("user");
        // A user without a name gets the same label the leaderboard shows for one.
        if (user != null && !TextUtils.isEmpty(user.name)) {
            getActionBar().setTitle(user.name);
        } else {
            getActionBar().setTitle(R.string.life_list);
        }

        if (savedInstanceState == null) {
            UserSightingsFragment frag = new UserSightingsFragment();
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
        mBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    public void onCountSpecies(Events.CountSpecies event) {
        getActionBar().setSubtitle(getString(R.string.num_species, event.count));
    }
}
