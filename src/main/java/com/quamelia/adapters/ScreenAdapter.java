/*
 * Turns a list of screen elements into rows of item_screen_element, filling in a recycled row when
 * one is passed in. Each row shows the element's title, and Picasso loads the icon from a path
 * built on the base URL.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quamelia.R;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;

import java.io.File;
import java.util.List;

/**
 * Rows of a home or landing page: each element's title, and its icon from the client's folder.
 */
public class ScreenAdapter extends BaseAdapter {

    private final Context context;
    private final List<ScreenElement> elements;

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any elements are
        // known.
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_screen_element, parent, false);
        }
        ScreenElement element = elements.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(element.getTitle());

        ImageView icon = convertView.findViewById(R.id.ivIcon);
        if (element.getIcon() != null) {
            // For icon "i.png" this gives the base URL followed by clients/iuoe407/i.png, since
            // File.separator is "/" on Android; an element without an icon loads no image.
            String iconURL = new NetUtils().getBaseURL() + "clients" + File.separator + "iuoe407" + File.separator + element.getIcon();
            Picasso.with(context).load(iconURL).into(icon);
        }
        return convertView;
    }
}
