// Stand-in for Yan Zhenjie's Fragment library (com.yanzhenjie:fragment 1.0.1, which Album 2.0.2 needs and no registry
// serves): a fragment of a CompatActivity's stack that starts others, sets its result and closes, and puts its toolbar
// up as the activity's action bar.
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NoFragment extends Fragment {
    NoFragment resultTo;
    int requestCode;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle result;

    private CompatActivity compat() {
        return (CompatActivity) getActivity();
    }

    public <T extends NoFragment> T fragment(Class<T> type, Bundle arguments) {
        return compat().fragment(type, arguments);
    }

    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        compat().push(fragment, this, requestCode);
    }

    /** Called with the result of a fragment this one started for a result, once that one closes. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    /** Closes this fragment, or the activity when it is the last one. */
    public void finish() {
        CompatActivity activity = compat();
        if (activity.depth() > 1) activity.pop(this);
        else activity.finish();
    }

    public void setToolbar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // the title the fragment gives its toolbar stays: the activity's own title does not replace it
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(toolbar.getTitle());
        setHasOptionsMenu(true);
    }

    public void displayHomeAsUpEnabled(Drawable icon) {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar == null) return;
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeAsUpIndicator(icon);
    }

    public void displayHomeAsUpEnabled(int icon) {
        displayHomeAsUpEnabled(getResources().getDrawable(icon));
    }

    public void setTitle(CharSequence title) {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) bar.setTitle(title);
    }
}
