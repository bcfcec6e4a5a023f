/*
 * A fallback widget titled "UNKNOWN" that adds no content view of its own.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

public class WGeneric extends WAbstract{

    public WGeneric(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "UNKNOWN";
    }

    @Override
    protected void addContentView() {
    }
}
