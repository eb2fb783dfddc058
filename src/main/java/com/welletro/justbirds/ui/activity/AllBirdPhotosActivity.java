/*
 * Shows a bird's photos under an action bar titled with the common name and subtitled with the
 * Latin name, both read from the launching intent. The photo fragment receives the intent as its
 * arguments and is added into the content container. A positive click in the action-message dialog
 * is passed to that fragment so it can continue to adding the bird to the map.
 */
package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.dialog.ActionMessageDialogFragment;
import com.welletro.justbirds.ui.fragment.AllBirdPhotosFragment;

public class AllBirdPhotosActivity extends BirdsActivity implements ActionMessageDialogFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String commonName = getIntent().getStringExtra("common_name");
        String latinName = getIntent().getStringExtra("latin_name");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(commonName);
        getActionBar().setSubtitle(latinName);

        // Only on first creation; after a restore the fragment manager brings back the earlier
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            AllBirdPhotosFragment frag = new AllBirdPhotosFragment();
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
    public void onDialogActionMessagePositiveClick(int dialogId) {
        Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The container may be empty or hold another fragment type, so the call is made only when
        // the cast is valid.
        if (frag != null && frag instanceof AllBirdPhotosFragment) {
            ((AllBirdPhotosFragment) frag).goToAddBirdToMap();
        }
    }

    @Override
    public void onDialogActionMessageNegativeClick(int dialogId) {
    }
}
