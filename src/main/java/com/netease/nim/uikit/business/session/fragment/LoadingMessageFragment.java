/*
 * Placeholder message fragment that only inflates the message layout and keeps every inherited
 * no-op hook.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.R;

public class LoadingMessageFragment extends IMessageFragment {


    private View rootView;

    public LoadingMessageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        return rootView;
    }

}
