package com.pelvetor.intesishome.adapters.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;

/**
 * Loads the rules of one pattern, reloading on any change under RULES_URI, including other
 * patterns' rules.
 */
public class RulesListLoader extends AsyncTaskLoader<RuleListDataHandler> {


    private RuleListDataHandler mDataHandler = null;

    /** The database content change observer */
    private DbObserver mObserver;

    private long mPatternId;

    public RulesListLoader (Context context, long patternId) {
        super (context);

        this.mPatternId = patternId;
    }

    @Override
    public void deliverResult(RuleListDataHandler data) {
        // A reset loader must not hand out results; a load finishing after reset is dropped here.
        if (isReset()) {
            return;
        }

        mDataHandler = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mDataHandler != null) {
            // Redeliver the cached rules first so the caller has data before any reload.
            deliverResult(mDataHandler);
        }

        if (mObserver == null) {
            mObserver = new DbObserver(new Handler());
            // The true flag also reports changes to descendant URIs, so changes to any rule reload
            // this pattern's list.
            getContext().getContentResolver().registerContentObserver(ISHContentProvider.RULES_URI, true, mObserver);
        }

        // Reload when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mDataHandler == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cached data survives a stop and is dropped only here, so a restart after stop shows the
        // old rules at once.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }

        mDataHandler = null;
    }

    @Override
    public RuleListDataHandler loadInBackground() {
        RuleListDataHandler ruleDataHandler = new RuleListDataHandler();

        // mPatternId is fixed at construction; a different pattern needs a new loader.
        ruleDataHandler.setRuleList(DbUtils.getRulesFromPatternId(getContext(), mPatternId));

        return ruleDataHandler;
    }


    /**
     * Nested private class DbObserver extends from the ContentObserver which registers this
     * loader as the observer and that a change to any rule must generate a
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
            // onContentChanged forces a load while started, or marks the content changed for the
            // next start.
            onContentChanged();
        }
    }

}
