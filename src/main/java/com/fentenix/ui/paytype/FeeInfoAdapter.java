/*
 * Shows a list of strings as centered, single-text rows. The first time a row is needed, getView
 * builds a LinearLayout holding one TextView and stores that TextView as the row's tag. Later,
 * when the row is recycled, getView reads the TextView back from the tag and rebinds only its
 * text.
 */
package com.fentenix.ui.paytype;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;

import java.util.List;

public class FeeInfoAdapter extends ArrayAdapter<String> {
    private final static String logTag = FeeInfoAdapter.class.getSimpleName();
    private Context context;
    private TextView textView;

    public FeeInfoAdapter(Context context, List<String> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is built only when the list passes no recycled view. Margins come from dimension
        // resources looked up by name when the row is built.
        if (null == convertView) {
            convertView = new LinearLayout(this.context);
            ((LinearLayout) convertView).setGravity(Gravity.CENTER);
            textView = new TextView(this.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // getDimension already gives pixels
            int horizontalMargin = (int) context.getResources().getDimension(
                    ResourceHelper.getDimenId(context, "aipayfeeinfolist_item_margin_left_right"));
            int verticalMargin = (int) context.getResources().getDimension(
                    ResourceHelper.getDimenId(context, "aipayfeeinfolist_item_margin_top_bottom"));
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.parseColor("#303030"));
            ((LinearLayout) convertView).addView(textView);
            // The tag lets the else branch skip building views. The shared textView field is
            // overwritten on every call and points only at the row being bound.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(getItem(position));

        return convertView;
    }

}
