/*
 * Shows a full-screen dialog for picking several areas from a two-level list taken from the app
 * config. show fetches the config asynchronously, fills the parent list and opens the dialog.
 * Tapping a parent builds a child adapter, or reuses a cached one, and its check changes add
 * entries to or remove them from a shared selection map. The OK button passes the selected areas
 * to the callback given to show, and both buttons close the dialog. Areas with id -1 are listed
 * only when unlimited is set, and checking a child under one clears every other selection.
 */
package club.brivoza.app.common.select;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import club.brivoza.app.R;
import club.brivoza.app.common.select.adapter.ListDataAdapter;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.entity.SDomainVo;

import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.AppSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DomainsSelect implements View.OnClickListener {
    private Context mContext;
    private DataSelectedCallback mDataSelectedCallback;
    private ListView mListParent;
    private ListView mListChild;
    private ListDataAdapter mAdapterParent;
    /**
     * Keyed by index into mAllAreas. show does not clear it, so check states carry over to later
     * shows of this instance unless an unlimited pick, or an uncheck under index 0, drops entries.
     */
    private HashMap<Integer, ListDataAdapter> mAdapterChildCache = new HashMap<>();
    /**
     * Default cap on the number of entries in mSelDomain; setMaxCount changes it.
     */
    private int mMaxCount = 5;
    private boolean unlimited = false;  //显示不限
    private boolean useDateRange = false;
    private Dialog mDialog;
    /**
     * Becomes true when a child of an id -1 area is checked, and false again when an item under
     * another area is checked.
     */
    private boolean isUnlimited = false;

    private ArrayList<SelectData> mDataParent = new ArrayList<>();
    /**
     * Index into mAllAreas of the parent whose children are shown, or -1 before any tap.
     */
    private int mCurParent = -1;
    /**
     * Keys join the parent index and the child position, as in "3_2"; show does not clear the map,
     * so earlier picks stay selected.
     */
    private HashMap<String, SDomainVo> mSelDomain = new HashMap<String, SDomainVo>();
    private ArrayList<SDomainVo> mAllAreas = new ArrayList<SDomainVo>();

    /**
     * Number of id -1 areas left out of the parent list when unlimited is off.
     */
    private int removeCount = 0;

    public DomainsSelect(final Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.AppDialog_Full);
        mDialog.setContentView(R.layout.dialog_custom_domains_select);

        mListParent = (ListView) mDialog.findViewById(R.id.list_parent);
        mListChild = (ListView) mDialog.findViewById(R.id.list_child);

        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
        mAdapterParent = new ListDataAdapter(context);

        mListParent.setAdapter(mAdapterParent);
        mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Without unlimited, list positions are shifted by removeCount. With one hidden -1
                // area at index 0, position 0 maps to mAllAreas index 1. The shift is correct only
                // when the hidden areas come first in the config list.
                if (unlimited) {
                    mCurParent = position;
                } else {
                    mCurParent = removeCount + position;
                }
                ListDataAdapter adapterChild = mAdapterChildCache.get(mCurParent);
                if (null == adapterChild) {
                    adapterChild = new ListDataAdapter(context);
                    ArrayList<SelectData> dataChild = new ArrayList<>();
                    // Each child row uses the sub-area id as its key and the sub-area name as its
                    // label.
                    for (SDomainVo man : mAllAreas.get(mCurParent).sub) {
                        dataChild.add(new SelectData("" + man.id, man.name, 1));
                    }
                    adapterChild.setData(dataChild);
                    mAdapterChildCache.put(mCurParent, adapterChild);
                    adapterChild.setOnItemCheckListener(new ListDataAdapter.OnItemCheckListener() {
                        @Override
                        public boolean itemCheckChanged(int pos, boolean checked) {
                            if (checked) {
                                // 检测是否为不限项
                                if (mAllAreas.get(mCurParent).id == -1) {
                                    isUnlimited = true;
                                    mSelDomain.clear();
                                    mAdapterChildCache.clear();
                                } else {
                                    // Leaving unlimited mode drops the "0_0" selection, which is
                                    // the key an unlimited pick gets when its area is first in
                                    // mAllAreas and it is the first child.
                                    if (isUnlimited == true) {
                                        mAdapterChildCache.remove(-100);
                                        mAdapterChildCache.remove(-900);

                                        mSelDomain.remove("0_0");
                                        isUnlimited = false;
                                    }

                                    // Returns false to refuse the check once the cap is reached:
                                    // with the default of 5, a sixth pick shows a toast and is not
                                    // stored.
                                    if (mSelDomain.size() >= mMaxCount) {
                                        ToastUtils.showToast("最多选择" + mMaxCount + "个地区");
                                        return false;
                                    }
                                }

                                mSelDomain.put(mCurParent + "_" + pos, mAllAreas.get(mCurParent).sub.get(pos));
                            } else {

                                // Unchecking under parent index 0 drops that cached adapter, so
                                // the next tap on that parent rebuilds it with nothing checked.
                                if (mCurParent == 0) {
                                    mAdapterChildCache.remove(0);
                                }

                                mSelDomain.remove(mCurParent + "_" + pos);
                            }
                            return true;
                        }
                    });
                }
                mListChild.setAdapter(adapterChild);
            }
        });
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public void setUseDateRange(boolean useDateRange) {
        this.useDateRange = useDateRange;
    }

    /**
     * Private because the public overload has to set the callback after this method clears it.
     */
    private void show() {
        mDataSelectedCallback = null;
        // A dialog that is already showing is left as it is, and the config is not fetched again.
        if (null != mDialog && !mDialog.isShowing()) {
            removeCount = 0;
            // The progress indicator is hidden again in both the success and the error callbacks.
            AppSupport.getSupport().showProgress(mContext);
            //获取省份
            ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
                @Override
                public void success(SConfigVO data) {
                    mDataParent.clear();

                    if (useDateRange) {
                    }
                    mAllAreas.clear();
                    mAllAreas.addAll(data.domain);
                    for (SDomainVo area : mAllAreas) {
                        // Areas with id -1 are listed only when unlimited is set; otherwise each
                        // one is counted in removeCount.
                        if (area.id == -1) {
                            if (unlimited) {
                                mDataParent.add(new SelectData("" + area.id, area.name));
                            } else {
                                removeCount++;
                            }
                        } else {
                            mDataParent.add(new SelectData("" + area.id, area.name));
                        }
                    }
                    AppSupport.getSupport().hideProgress(mContext);
                    mAdapterParent.setData(mDataParent);
                    mAdapterParent.notifyDataSetChanged();
                    // The dialog opens only after the parent list has been filled.
                    mDialog.show();
                }

                @Override
                public void error() {
                    ToastUtils.showToast("获取地区列表失败");
                    AppSupport.getSupport().hideProgress(mContext);
                    // On failure the dialog is closed if it is open, and the callback is never
                    // called.
                    close();
                }
            });
        }
    }

    /**
     * show() clears the callback first, so it has to be assigned after that call; only the OK
     * click reads it.
     */
    public void show(DataSelectedCallback callback) {
        show();
        mDataSelectedCallback = callback;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            close();
        } else if (view.getId() == R.id.btn_ok) {
            // Without a callback, OK just closes the dialog.
            if (null != mDataSelectedCallback) {
                ArrayList<SDomainVo> result = new ArrayList<>();
                // Entries come out in HashMap order, which is unspecified, so the result list need
                // not follow the order of the picks.
                for (Map.Entry<String, SDomainVo> entry : mSelDomain.entrySet()) {
                    result.add(entry.getValue());
                }
                mDataSelectedCallback.dataSelected(result);
            }
            close();
        }

    }

    public void close() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Only later checks are limited by the new count; selections already above a lowered count are
     * kept.
     */
    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public interface DataSelectedCallback {
        void dataSelected(ArrayList<SDomainVo> dataList);
    }
}
