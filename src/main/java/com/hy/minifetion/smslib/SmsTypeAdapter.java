/*
 * Adapts a list of SmsType categories for a list view and handles taps on its rows. Each row uses
 * the platform's two-line layout with the category name and its template count followed by 条. A
 * tap starts SmsListActivity for that category with request code 1, and SmsTypeActivity passes any
 * RESULT_OK it gets back to its own caller.
 */
package com.hy.minifetion.smslib;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Category rows (name, template count); a tap opens that category's templates.
 */
final class SmsTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    final SmsTypeActivity activity;
    private final List types;

    SmsTypeAdapter(SmsTypeActivity activity, List types) {
        this.activity = activity;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the categories' own ids, not their positions.
        return ((SmsType) types.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the two-line layout, so only its texts are reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SmsType type = (SmsType) types.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(type.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(type.getSmsCount() + "条");
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, SmsListActivity.class);
        intent.putExtra("type", (SmsType) types.get(position));
        activity.startActivityForResult(intent, 1);
    }
}
