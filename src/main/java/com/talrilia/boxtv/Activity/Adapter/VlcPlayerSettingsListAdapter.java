/*
 * Feeds a list view with tracks: each row comes from the layout passed in and shows the track's
 * name.
 */
package com.talrilia.boxtv.Activity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrilia.boxtv.Activity.DataModel.AudioTrackSetget;

import java.util.ArrayList;

/**
 * Shows each track's name in the given row layout, whose root is a TextView.
 */
public class VlcPlayerSettingsListAdapter extends ArrayAdapter<AudioTrackSetget> {
    private int layout;

    public VlcPlayerSettingsListAdapter(Context context, int layout, ArrayList<AudioTrackSetget> list) {
        super(context, layout, list);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; a reused row is just relabelled, which
        // relies on the layout's root being a TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTrack_name());
        return convertView;
    }
}
