package com.welnelin.cubamessengerapp.tasks;

import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.activities.MainActivityFragment;

/**
 * Reloads a tab of the main screen that isn't shown: its data in the background, its list on the
 * main thread.
 */
public class FragmentRefreshTask extends AsyncTask<Void, Void, Void> {

    private final MainActivityFragment fragment;

    public FragmentRefreshTask(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fragment.loadContacts();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (fragment.isAdded() && fragment.getView() != null) {
            fragment.refreshList();
        }
    }
}
