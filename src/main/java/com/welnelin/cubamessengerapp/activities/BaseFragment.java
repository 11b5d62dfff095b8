package com.welnelin.cubamessengerapp.activities;

import androidx.fragment.app.Fragment;

/**
 * Base of the legacy main screen's tabs: the log tag each tab sets when it attaches.
 */
public abstract class BaseFragment extends Fragment {

    public String logTag = "CMAPP_" + BaseFragment.class.getSimpleName();

    public String tag = logTag;
}
