package com.pelvetor.intesishome.views;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelvetor.intesishome.R;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The viewfinder drawn over the barcode scanner's camera preview: the frame corners and the laser
 * line in the app's colour.
 */
public class CustomZXingScannerView extends ViewFinderView {

    public CustomZXingScannerView(Context context) {
        super(context);
        int color = ContextCompat.getColor(context, R.color.pelvetor);
        setBorderColor(color);
        setLaserColor(color);
    }
}
