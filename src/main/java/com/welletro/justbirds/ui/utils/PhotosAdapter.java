/*
 * Feeds a ViewPager from a cursor: each page is an ImageView made on demand and filled by Picasso
 * with the row's large or medium photo URL. When the pager drops a page, its request is cancelled
 * and the view removed. The collaborators come from the application's injector in the constructor.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.BirdsQuery;
import com.welletro.justbirds.provider.StateManager;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

/**
 * One full-size photo page per row of a BirdsQuery.PROJECTION cursor. Tapping a page posts
 * ToggleBars.
 */
public class PhotosAdapter extends PagerAdapter implements View.OnClickListener {

    @Inject Picasso mPicasso;
    @Inject StateManager mStateManager;
    @Inject Bus mBus;

    private Cursor mCursor;

    public PhotosAdapter(Context ctx, Cursor cursor) {
        mCursor = cursor;
        // Injecting in the constructor sets the Picasso, StateManager and Bus fields before the
        // pager first asks for a page.
        BirdsApplication.get().inject(this);
    }

    @Override
    public int getCount() {
        // A null cursor gives an empty pager, so instantiateItem is not asked for any position.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built in whatever order the user swipes, so the cursor is moved to this page's
        // row before reading.
        mCursor.moveToPosition(position);
        // Large photos only where the resources say the screen is worth it, as the preloader does.
        String url = mCursor.getString(mStateManager.isPixelFriendly() ? BirdsQuery.URL_LARGE : BirdsQuery.URL_MEDIUM);
        ImageView photo = new ImageView(container.getContext());
        photo.setOnClickListener(this);
        // The pager expects instantiateItem itself to add the page to the container.
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPicasso.load(url)
                .placeholder(R.drawable.bird_placeholder)
                .error(R.drawable.bird_placeholder)
                .fit()
                .centerInside()
                .into(photo);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cancelling keeps a load still in flight from landing in a view that has left the pager.
        mPicasso.cancelRequest((ImageView) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object instantiateItem returns is the view itself, so identity is the whole check.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // All pages share this one listener, so a tap on any page posts the same event.
        mBus.post(new Events.ToggleBars());
    }
}
