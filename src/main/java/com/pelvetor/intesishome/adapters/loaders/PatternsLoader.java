package com.pelvetor.intesishome.adapters.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;
import com.pelvetor.intesishome.model.objects.CalendarPattern;

import java.util.ArrayList;

/**
 * Loads every calendar pattern and reloads it when anything under PATTERNS_URI changes.
 */
public class PatternsLoader extends AsyncTaskLoader<ArrayList<CalendarPattern>> {

    private ArrayList<CalendarPattern> mPatternsList = null;

    /** The database content change observer */
    private DbObserver mObserver;

    public PatternsLoader(Context context) {
        super(context);

    }

    @Override
    public void deliverResult(ArrayList<CalendarPattern> data) {
        // A reset loader must not hand out results; a load finishing after reset is dropped here.
        if (isReset()) {
            return;
        }

        mPatternsList = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mPatternsList != null) {
            // Redeliver the cached list first so the caller has data before any reload.
            deliverResult(mPatternsList);
        }

        if (mObserver == null) {
            mObserver = new DbObserver(new Handler());
            // The true flag also reports changes to descendant URIs of PATTERNS_URI.
            getContext().getContentResolver().registerContentObserver(ISHContentProvider.PATTERNS_URI, true, mObserver);
        }

        // Because onStopLoading clears the cache, every start after a stop runs a new load.
        if (takeContentChanged() || mPatternsList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();

        // Dropping the cache on stop means the next start always queries the database again.
        mPatternsList = null;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public ArrayList<CalendarPattern> loadInBackground() {

        // Only deliverResult, on the main thread, sets the cache.
        return DbUtils.getAllPatterns(getContext());

    }

    /**
     * Nested private class DbObserver extends from the ContentObserver which registers this
     * loader as the observer and that a change to any pattern must generate a
     * call to the onChange callback to handle it an trigger a data reload.
     */
    private class DbObserver extends ContentObserver {
        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public DbObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A change with a null uri marks the content changed once; with a uri it is marked
            // twice.
            onContentChanged();

            // A change with a known uri is signalled once more
            if (uri != null) {
                onContentChanged();
            }
        }
    }
}
