/*
 * A drawer row that inflates its layout into itself and exposes setters for its label and icon.
 * setName ignores null and keeps the previous text, and setImage always centres the icon without
 * scaling it.
 */
package com.pelvetor.intesishome.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;

public class DrawerListItemView extends LinearLayout {

    private TextView mName;
    private ImageView mImage;

    public DrawerListItemView(Context context) {
        super(context);

        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.drawer_list_item, this, true);

        mName = v.findViewById(R.id.label);
        mImage = v.findViewById(R.id.image);
    }

    public void setName(String name) {
        if (name != null)
            mName.setText(name);
    }

    public void setImage(int id) {
        mImage.setImageResource(id);
        mImage.setScaleType(ImageView.ScaleType.CENTER);
    }

}
