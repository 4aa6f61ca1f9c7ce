package com.pridelio.maddj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter for a menu: one row per item plus a last position, items.length, that is "no
 * item". The spinner rests on that position, so picking any real item is always a change of
 * selection. The no-item position shows nothing, has no height in the drop-down and cannot be
 * picked.
 */
public class MenuDialogSpinner extends BaseAdapter {

    private final String[] items;

    public MenuDialogSpinner(String[] items) {
        this.items = items;
    }

    private boolean isNoItem(int position) {
        return position == items.length;
    }

    @Override
    public int getCount() {
        return items.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return isNoItem(position) ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isNoItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setText(isNoItem(position) ? "" : items[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (isNoItem(position)) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return empty;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        view.setText(items[position]);
        return view;
    }
}
