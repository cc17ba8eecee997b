/*
 * ArrayAdapter that draws each help-menu string in a newly inflated rowlayout row with white label
 * text.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

public class HelpActivityListAdapter extends ArrayAdapter<Object> {
    private final Context context;
    /**
     * The same array is passed to super; getView reads each row's label from it by position.
     */
    final String[] values;

    public HelpActivityListAdapter(Context context, String[] values) {
        super(context, R.layout.rowlayout, values);
        this.context = context;
        this.values = values;
    }

    /**
     * For customizing the layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        {
            // convertView is ignored, so a new row is inflated on every call.
            rowView = inflater.inflate(R.layout.rowlayout, parent, false);
            TextView label = (TextView) rowView.findViewById(R.id.label);
            label.setText(values[position]);
            // White text is set in code on every row, whatever colour the row layout defines.
            label.setTextColor(Color.WHITE);
        }
        return rowView;
    }
}
