/*
 * Callbacks the login flow uses to reach and leave the hosting screen.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;

public interface LoginInterface {
    Activity getActivity();
    void launchMainActivity();
}
