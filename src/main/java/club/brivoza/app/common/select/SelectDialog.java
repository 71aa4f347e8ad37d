/*
 * Shows a pick list of relation options taken from the app config and hands the chosen SelectData
 * to a listener. One shared instance keeps the item list and adapter, and each show call rebuilds
 * both once the config arrives. When the config fails nothing is shown, and a cancel reports
 * nothing.
 */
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

public class SelectDialog {

    private ArrayList<SelectData> selectItems = new ArrayList<>();
    protected SelectAdapter adapter;

    private static SelectDialog instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SelectDialog getInstance() {
        if (instance == null) {
            instance = new SelectDialog();
        }
        return instance;
    }

    public void show(Context context, OnSelectListener listener) {
        ConfigComponent.getConfigController().getConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                // Clearing first stops repeated show calls from stacking duplicate rows.
                selectItems.clear();
                for (SConfigTemplateVO item : data.mindRelation) {
                    // Passes the template's value as key and its key as name, so the row text is
                    // item.key and the listener receives item.value as key.
                    selectItems.add(new SelectData(item.value, item.key));
                }
                adapter = new SelectAdapter(context);
                adapter.setItems(selectItems);
                // The popup is built only inside the callback, so nothing appears until the config
                // has been delivered.
                PopupLauncher.show(context, "请选寻求的关系", adapter, new AdapterView.OnItemClickListener() {
                    @Instrumented
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        VdsAgent.onItemClick(this, adapterView, view, i, l);
                        // The tapped index reads straight from selectItems, which is the same list
                        // the adapter was given, so rows and data line up.
                        listener.onSelect(selectItems.get(i));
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

    public interface OnSelectListener {
        void onSelect(SelectData data);
    }
}
