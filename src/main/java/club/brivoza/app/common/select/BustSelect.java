/*
 * Runs a two-step bust picker. It fetches the app config asynchronously, builds a size list and a
 * type list from it, and shows the size list. Unless the first fixed entry is picked, it then
 * shows the type list before reporting both values to the listener. The lists, adapters and picked
 * values live in fields of one shared instance and are rebuilt on each show call. If the config
 * fetch fails, nothing is shown and the listener is never called.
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
import club.brivoza.app.config.model.entity.SConfigVO;

import com.ch.chui.custom.AppSupport;

import java.util.ArrayList;

public class BustSelect {
    protected SelectDataAdapter mBustTypeAdapter;
    protected SelectDataAdapter mBustSizeAdapter;

    private ArrayList<SelectData> mBustTypeList = new ArrayList<SelectData>();
    private ArrayList<SelectData> mBustSizeList = new ArrayList<SelectData>();
    private int mBustSize = 0;
    private String mBustType = "";

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static BustSelect sSelect;

    public static BustSelect getInstance() {
        if (null == sSelect) {
            sSelect = new BustSelect();
        }
        return sSelect;
    }

    public void show(final Context conext, final OnSelectListener listener) {
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                //胸围大小
                mBustSizeList.clear();
                mBustTypeList.clear();
                // The two fixed size entries come first, with keys 100 and 101, ahead of the
                // config sizes, whose key and label are the same number string.
                mBustSizeList.add(new SelectData("100", "保密"));
                mBustSizeList.add(new SelectData("101", "空"));
                for (Integer item: data.bustSize){
                    mBustSizeList.add(new SelectData(String.valueOf(item), String.valueOf(item)));
                }
                //胸围类型
                for (String item: data.bustType){
                    mBustTypeList.add(new SelectData(String.valueOf(item), String.valueOf(item)));
                }

                // The adapters are rebuilt on every call with the caller's context.
                mBustSizeAdapter = new SelectDataAdapter(conext);
                mBustSizeAdapter.setData(mBustSizeList);
                mBustTypeAdapter = new SelectDataAdapter(conext);
                mBustTypeAdapter.setData(mBustTypeList);
                AppSupport.getSupport().showSelect(conext, "胸围大小", mBustSizeAdapter, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The key is parsed back to an int: the fixed entries give 100 and
                                // 101, and config entries give their own number.
                                mBustSize = Integer.valueOf( mBustSizeList.get(i).key);
                                if (mBustSize == 100){
                                    // Key 100 is the first entry, so picking it gives i = 0 and
                                    // the type becomes the first config type key, or an empty
                                    // string when the config lists no types.
                                    mBustType = mBustTypeList.isEmpty() ? "" : mBustTypeList.get(i).key;
                                    listener.onSelected(mBustSize, mBustType);
                                }else{
                                    AppSupport.getSupport().showSelect(conext, "胸围类型", mBustTypeAdapter, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            mBustType = mBustTypeList.get(i).key;
                                            listener.onSelected(mBustSize, mBustType);
                                        }
                                    }, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                        }
                                    });
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        }
                );
            }

            @Override
            public void error() {

            }
        });

    }

    public interface OnSelectListener {
        void onSelected(int bustSize, String bustType);
    }

}
