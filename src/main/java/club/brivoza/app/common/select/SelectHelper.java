/*
 * Shows a popup list of weight options taken from the config center and passes the picked entry to
 * the caller's listener. show asks for the config asynchronously. Only on success does it rebuild
 * the shared items list from the weight templates, wrap it in a new adapter and open the popup. A
 * tap hands the listener the entry at the tapped position in that same list. Cancelling the popup,
 * or an empty config result, calls nothing.
 */
package club.brivoza.app.common.select;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import club.brivoza.app.common.select.adapter.SelectAdapter;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.ConfigCallback;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;

import com.ch.chui.core.ChuiStats;
import com.ch.chui.core.PopupLauncher;

import java.util.ArrayList;

/**
 * @类描述 枚举列表工具类，弹出体重选择列表
 */
public final class SelectHelper {

    private static SelectHelper instance;

    /**
     * Creates the one instance on first call, so all callers share its items and adapter.
     */
    public static SelectHelper getInstance() {
        if (instance == null) {
            instance = new SelectHelper();
        }
        return instance;
    }

    ArrayList<SelectData> items = new ArrayList<>();

    public final void show(final Context context, final OnSelectListener listener) {
        ConfigCenter.getController2().getConfig(new ConfigCallback() {
            @Override
            public final void onSuccess(Object o) {
                SConfigVO sConfigVO = (SConfigVO) o;
                // The list lives on the shared instance, so clearing it keeps rows from an earlier
                // show from piling up.
                items.clear();
                for (SConfigTemplateVO vo : sConfigVO.weight) {
                    // Each weight template becomes one row, built from its value and then its key.
                    items.add(new SelectData(vo.value, vo.key));
                }
                adapter = new SelectAdapter(context);
                adapter.setItems(items);
                ChuiStats.getLauncher();
                PopupLauncher.show(
                        context, "请选择体重", adapter, new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes the items list that was handed to the
                                // adapter.
                                listener.onSelect(items.get(position));
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                            }
                        }
                );
            }

            @Override
            public final void onEmpty() {
            }
        });
    }

    protected SelectAdapter adapter;

    public interface OnSelectListener {

        void onSelect(SelectData data);
    }
}
