/*
 * Manages the navigation drawer for a BirdsActivity. setupDrawer wires the layout to an action bar
 * toggle and adds the drawer fragment on a fresh start. The activity forwards home presses, back
 * presses, post-create and configuration changes to the helper. setupDrawer must run before the
 * other drawer calls, because mDrawerLayout and mDrawerToggle are null until then. StateManager
 * records whether the user has found the drawer, and a timed peek opens and closes it without
 * counting as discovery.
 */
package com.welletro.justbirds.ui.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.activity.BirdsActivity;
import com.welletro.justbirds.ui.fragment.LeftFragment;

import javax.inject.Inject;

public class ActivityHelper {
	@Inject
	StateManager mStateManager;
	private BirdsActivity mActivity;
	private Handler mHandler;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * True between the peek's open and close, so onDrawerOpened does not mark the drawer as
	 * discovered for an automatic opening.
	 */
	private boolean mIsPeeking;
	private Runnable mRunOpenDrawer = new Runnable() {
		public void run() {
			mIsPeeking = true;
			ActivityHelper.this.openDrawer(Gravity.START);
		}
	};
	private Runnable mRunCloseDrawer = new Runnable() {
		public void run() {
			ActivityHelper.this.closeDrawer(Gravity.START);
			mIsPeeking = false;
		}
	};

	public ActivityHelper(BirdsActivity activity) {
		mActivity = activity;
		mHandler = new Handler();
		// Injection runs in the constructor, so mStateManager is ready before setupDrawer or any
		// listener uses it.
		BirdsApplication.get().inject(this);
	}


	public void setupDrawer(Bundle savedInstanceState) {
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
		mActivity.getActionBar().setHomeButtonEnabled(true);
		mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.drawable.birds_ic_navigation_drawer,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				mActivity.supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				mActivity.supportInvalidateOptionsMenu();
				if (!mStateManager.hasDiscoveredDrawer() && !mIsPeeking) {
					mStateManager.setDiscoveredDrawer();
				}
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and adding it again would give a duplicate.
		if (savedInstanceState == null) {
			Fragment frag = new LeftFragment();
			Bundle args = new Bundle();
			frag.setArguments(args);
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.left_drawer, frag);
			ft.commit();
		}
	}

	// return true if handled
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (isDrawerOpen(Gravity.START)) {
				closeDrawer(Gravity.START);
			} else {
				openDrawer(Gravity.START);
			}
			// Pressing home counts as discovering the drawer whether it opened or closed it.
			mStateManager.setDiscoveredDrawer();
			handled = true;
		}
		return handled;
	}

	public boolean isDrawerOpen(int gravity) {
		return mDrawerLayout.isDrawerOpen(gravity);
	}

	public void closeDrawer(int gravity) {
		mDrawerLayout.closeDrawer(gravity);
	}

	public void openDrawer(int gravity) {
		mDrawerLayout.openDrawer(gravity);
	}

	public void peekDrawer() {
		// Opens after 400 ms and closes at 1000 ms, so the drawer stays out for about 600 ms.
		mHandler.postDelayed(mRunOpenDrawer, 400);
		mHandler.postDelayed(mRunCloseDrawer, 1000);
	}

	public void onPostCreate() {
		mDrawerToggle.syncState();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	//return true if handled
	public boolean onBackPressed() {
		boolean handled = false;
		// Back closes an open drawer and uses up the press; otherwise false lets the activity
		// handle it.
		if (isDrawerOpen(Gravity.START)) {
			closeDrawer(Gravity.START);
			handled = true;
		}
		return handled;
	}

}
