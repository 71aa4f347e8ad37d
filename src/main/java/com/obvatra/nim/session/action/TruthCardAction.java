/*
 * Panel action that opens the truth card dialog through the app provider, passing itself, but only
 * when getEnable reports true; the constructor stores its flag in enable.
 */
package com.obvatra.nim.session.action;

import com.obvatra.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class TruthCardAction extends BaseAction{

    public TruthCardAction(boolean enable) {
        super(R.drawable.message_plus_truthcard_selector, R.string.input_panel_mask);
        this.enable = enable;
    }

    @Override
    public void onClick() {
        if (getEnable()) {
            NimUIKitImpl.getSugarAppProvider().showTruthCardDialog(getActivity(),this);
        }
    }

    @Override
    public boolean onLongClick() {
        return false;
    }
}
