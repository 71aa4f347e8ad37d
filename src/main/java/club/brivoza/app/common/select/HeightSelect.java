/*
 * Lets the user pick a height from the option list in the app config, reporting the chosen
 * SelectData to an OnSelectListener. A single lazily built instance is shared. Each show call
 * requests the config, refills mDataList from data.height, builds a new SelectDataAdapter over it
 * and opens the AppSupport select dialog.
 */
package club.brivoza.app.common.select;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import club.brivoza.app.common.select.adapter.SelectDataAdapter;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;

import com.ch.chui.custom.AppSupport;

import java.util.ArrayList;

public class HeightSelect {

    protected SelectDataAdapter mDataAdapter;
    /**
     * Kept on the shared instance between calls, so it must be cleared before refilling, and it is
     * what the click handler indexes into.
     */
    private ArrayList<SelectData> mDataList = new ArrayList<>();

    private static HeightSelect sSelect;

    public static HeightSelect getInstance() {
        if (sSelect == null) {
            sSelect = new HeightSelect();
        }
        return sSelect;
    }

    public void show(final Context conext, final OnSelectListener listener) {
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                mDataList.clear();

                // Each config entry becomes one SelectData in config order, built from its value
                // and key; an empty height list leaves mDataList empty.
                for (SConfigTemplateVO item : data.height) {
                    mDataList.add(new SelectData(item.value, item.key));
                }

                mDataAdapter = new SelectDataAdapter(conext);
                mDataAdapter.setData(mDataList);

                AppSupport.getSupport().showSelect(conext
                        , "请选择身高"
                        , mDataAdapter
                        , new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Looks up the tapped row by index in mDataList, which was built
                                // in the adapter's row order.
                                listener.onSelected(mDataList.get(position));
                            }
                        }
                        , new DialogInterface.OnCancelListener() {
                            // Cancelling the dialog does nothing, so the listener only hears about
                            // actual picks.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });

            }

            @Override
            public void error() {

            }
        });


    }

    public interface OnSelectListener {
        void onSelected(SelectData data);
    }

}
