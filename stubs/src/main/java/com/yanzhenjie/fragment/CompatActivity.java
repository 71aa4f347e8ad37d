// Stand-in for Yan Zhenjie's Fragment library (com.yanzhenjie:fragment 1.0.1, which Album 2.0.2 needs and no registry
// serves): an activity that keeps a stack of NoFragments in one container, the top one shown, with results handed back
// to the fragment that started one for a result.
package com.yanzhenjie.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {
    private final List<NoFragment> stack = new ArrayList<>();

    /** The id of the container that the fragments go in. */
    protected abstract int fragmentLayoutId();

    @SuppressWarnings("unchecked")
    public <T extends NoFragment> T fragment(Class<T> type, Bundle arguments) {
        return (T) Fragment.instantiate(this, type.getName(), arguments);
    }

    public void startFragment(NoFragment fragment) {
        push(fragment, null, 0);
    }

    void push(NoFragment fragment, NoFragment from, int requestCode) {
        fragment.resultTo = from;
        fragment.requestCode = requestCode;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) transaction.hide(stack.get(stack.size() - 1));
        transaction.add(fragmentLayoutId(), fragment).commitAllowingStateLoss();
        stack.add(fragment);
    }

    /** Closes the top fragment and shows the one below it; false when the top one is the only one. */
    public boolean onBackStackFragment() {
        if (stack.size() < 2) return false;
        pop(stack.get(stack.size() - 1));
        return true;
    }

    void pop(NoFragment fragment) {
        stack.remove(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        if (!stack.isEmpty()) transaction.show(stack.get(stack.size() - 1));
        transaction.commitAllowingStateLoss();
        if (fragment.resultTo != null) {
            fragment.resultTo.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
        }
    }

    int depth() {
        return stack.size();
    }
}
