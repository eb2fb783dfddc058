/*
 * Binds OurAppItem entries to row_our_apps rows, reusing recycled rows and caching each row's
 * three child views in a ViewHolder kept as the row's tag.
 */
package com.welletro.justbirds.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welletro.justbirds.R;

import java.util.List;

/**
 * Rows of the maker's other apps: icon, title and summary.
 */
public class OurAppAdapter extends ArrayAdapter<OurAppItem> {
    private LayoutInflater mInflater;

    /**
     * Looks up the child views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
        }
    }

    public OurAppAdapter(Context ctx, List<OurAppItem> items) {
        super(ctx, R.layout.row_our_apps, items);
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle; a recycled row was inflated here
        // earlier and so already carries its ViewHolder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_our_apps, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OurAppItem item = getItem(position);
        // An item built without an icon has iconId 0, which clears the image.
        holder.icon.setImageResource(item.iconId);
        // Every view is set on each bind, so nothing from the row's previous item remains visible.
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        return convertView;
    }
}
