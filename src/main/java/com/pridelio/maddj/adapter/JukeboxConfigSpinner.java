/*
 * Backs a spinner whose rows each show a choice and its explanation, taken from two arrays at the
 * same position. getView reuses the recycled row when one is given and otherwise inflates the
 * platform two-line list layout. It fills both text views on every call, so a reused row never
 * keeps old text.
 */
package com.pridelio.maddj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter for a jukebox setting: each row shows a value and, under it, its detail.
 * values and details are matched by position.
 */
public class JukeboxConfigSpinner extends BaseAdapter {

    /**
     * This array alone sets the row count, so details must have at least as many entries or
     * getView fails on the later rows.
     */
    private final String[] values;
    private final String[] details;

    public JukeboxConfigSpinner(String[] values, String[] details) {
        this.values = values;
        this.details = details;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(values[position]);
        ((TextView) row.findViewById(android.R.id.text2)).setText(details[position]);
        return row;
    }
}
