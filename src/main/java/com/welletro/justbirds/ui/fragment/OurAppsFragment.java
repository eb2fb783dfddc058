/*
 * Lists the apps supplied by the store manager and launches the tapped app's intent. If nothing
 * can handle that intent, the no_app_action text is passed to IntentUtils.
 */
package com.welletro.justbirds.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanbebex.utils.misc.IntentUtils;
import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.utils.OurAppAdapter;
import com.welletro.justbirds.ui.utils.OurAppItem;
import com.welletro.justbirds.utils.BirdsStoreManager;

import javax.inject.Inject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class OurAppsFragment extends BasicListFragment {
    @Inject BirdsStoreManager mStoreManager;
    private OurAppAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_our_apps, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mStoreManager already injected; the item list is fixed when the adapter is created
        // here.
        mAdapter = new OurAppAdapter(getActivity(), mStoreManager.getOurAppItems());
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        OurAppItem item = mAdapter.getItem(position);

        // Positions map directly to the adapter's items, so each row launches its own stored
        // intent.
        IntentUtils.startExternalIntentIfPossible(this, item.launchIntent, null, getString(R.string.no_app_action));
    }
}
