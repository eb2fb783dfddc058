/*
 * Looks up the six views PurchaseFragment needs in the given source and stores them in its fields,
 * and routes clicks on the purchase button to onClickPurchase. reset nulls the same six fields so
 * the fragment no longer holds views once its view is torn down.
 */
package com.welletro.justbirds.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welletro.justbirds.R;

/**
 * Injects and resets the views of {@link PurchaseFragment} and binds its click handler.
 */
public class PurchaseFragment$$ViewInjector {

    /** Finds the required views, assigns them to the annotated fields and binds the click handler. */
    public static void inject(ButterKnife.Finder finder, final PurchaseFragment target, Object source) {
        View view;

        // findRequiredView fails with an error naming the field and method when the id is absent,
        // so the layout must contain every one of these ids.
        view = finder.findRequiredView(source, R.id.btn_purchase, "field 'mBtnPurchase' and method 'onClickPurchase'");
        target.mBtnPurchase = (Button)view;
        // The debouncing listener ignores clicks that arrive in quick succession, so one tap
        // starts one purchase flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickPurchase();
            }
        });

        view = finder.findRequiredView(source, R.id.progress_text, "field 'mProgressText'");
        target.mProgressText = (TextView)view;

        view = finder.findRequiredView(source, R.id.purchase_text, "field 'mPurchaseText'");
        target.mPurchaseText = (TextView)view;

        view = finder.findRequiredView(source, R.id.iv_bird, "field 'mIvBird'");
        target.mIvBird = (ImageView)view;

        view = finder.findRequiredView(source, R.id.flipper_purchase_download, "field 'mFlipperPurchaseDownload'");
        target.mFlipperPurchaseDownload = (ViewFlipper)view;

        view = finder.findRequiredView(source, R.id.success_text, "field 'mSuccessText'");
        target.mSuccessText = (TextView)view;
    }

    /** A static method to reset fields annotated with {@link butterknife.InjectView}. */
    public static void reset(PurchaseFragment target) {

        // Nulls exactly the fields assigned in inject, in the same order.
        target.mBtnPurchase = null;
        target.mProgressText = null;
        target.mPurchaseText = null;
        target.mIvBird = null;
        target.mFlipperPurchaseDownload = null;
        target.mSuccessText = null;
    }
}
