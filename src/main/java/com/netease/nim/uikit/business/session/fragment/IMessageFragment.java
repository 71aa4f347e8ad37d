/*
 * Abstract base for message fragments. It gives no-op defaults for the input-panel listener and
 * list-reload hooks and a back handler that returns false, so subclasses override only what they
 * need.
 */
package com.netease.nim.uikit.business.session.fragment;

import com.netease.nim.uikit.business.session.module.input.InputPanelListener;
import com.netease.nim.uikit.common.fragment.TFragment;

public abstract class IMessageFragment extends TFragment {



    public void setInputPanelListener(InputPanelListener listener) {
    }

    public void reloadMessageList() {
    }

    public boolean onBackPressed() {
        return false;
    }


}
