/*
 * List adapter that shows each string as a checkable row and checks only the row at checkPosition.
 * Both static fields are shared by every instance and by any code that sets them; languageChanged
 * is not read here.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.drarelin.DrareLinWatch.R;

public class LanguageAddonAdapter extends ArrayAdapter<String> {
    Context context;
    int resId;
    String[] values;
    static public boolean languageChanged = false;
    /**
     * Index of the checked row; a change shows only when getView next draws the rows.
     */
    static public int checkPosition = 0;

    public LanguageAddonAdapter(Context context, int layoutResourceId, String[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        resId = layoutResourceId;
        values = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row from the fixed single-choice layout; the layout id given to
        // the constructor goes only to the superclass.
        View rowView = inflater.inflate(R.layout.select_dictionary_single_choise, parent, false);
        CheckedTextView selectedChoice = (CheckedTextView) rowView.findViewById(R.id.dictionary_item);

        selectedChoice.setText(values[position]);
        if (position == checkPosition) {
            selectedChoice.setChecked(true);
        } else {
            selectedChoice.setChecked(false);
        }
        return rowView;
    }

}
