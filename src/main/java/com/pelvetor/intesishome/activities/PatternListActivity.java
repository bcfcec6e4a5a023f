package com.pelvetor.intesishome.activities;

import android.os.Bundle;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.fragments.PatternsFragment;

/**
 * Phone screen for the patterns list, opened from the calendar tab. It hosts a PatternsFragment,
 * which builds the menu and handles the up button by calling onBackPressed.
 */
public class PatternListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.patterns);

        // The fragment is added only on first creation; after recreation the fragment manager
        // already holds it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PatternsFragment.newInstance())
                    .commit();
        }
    }
}
