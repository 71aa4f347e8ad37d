package club.brivoza.app.common.select;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import club.brivoza.app.common.select.adapter.SelectAdapter;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;

import com.ch.chui.core.PopupLauncher;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * Picks one of the config's user filters (whose moments to show). Options are reloaded from the
 * config on every show; if loading fails nothing is shown.
 */
public class UserFilterSelector {

    private final ArrayList<SelectData> selectItems = new ArrayList<>();

    private static UserFilterSelector instance;

    public static UserFilterSelector getInstance() {
        if (instance == null) {
            instance = new UserFilterSelector();
        }
        return instance;
    }

    public void showUserFilters(Context context, UserFilterListener listener) {
        ConfigComponent.getConfigController().getConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                selectItems.clear();
                if (data.userFilters != null) {
                    for (SConfigTemplateVO item : data.userFilters) {
                        selectItems.add(new SelectData(item.value, item.key));
                    }
                }
                SelectAdapter adapter = new SelectAdapter(context);
                adapter.setItems(selectItems);
                PopupLauncher.show(context, "筛选", adapter, new AdapterView.OnItemClickListener() {
                    @Instrumented
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        VdsAgent.onItemClick(this, adapterView, view, i, l);
                        listener.onFilterSelected(selectItems.get(i));
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public interface UserFilterListener {
        void onFilterSelected(SelectData data);
    }
}
