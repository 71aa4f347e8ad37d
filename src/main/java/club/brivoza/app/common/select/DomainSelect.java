/*
 * Runs a province-then-city picker on one shared instance. show resets the picked state, fetches
 * the app config asynchronously and lists its top-level domains. Picking a province with a
 * non-negative id either reports it at once, when onlyProvince is set, or swaps the same adapter
 * to that province's sub list; picking a city then reports a combined name and the city id. A
 * province with a negative id is reported immediately, and a failed config fetch shows nothing.
 */
package club.brivoza.app.common.select;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.entity.SDomainVo;
import club.brivoza.app.district.ui.adapter.DistrictAdapter;

import com.ch.chui.custom.AppSupport;

import java.util.ArrayList;

public class DomainSelect {

    protected DistrictAdapter mDistrictAdapter;
    protected OnSelectListener mDistrictSelectListener;
    private boolean useDateRange = false;
    /**
     * Created lazily by getInstance, so values set through the setters stay on this shared
     * instance across show calls.
     */
    protected static DomainSelect sDistrictSelect;
    protected SDomainVo userCity;
    protected String mAreaString = "";
    /**
     * Reset to -1 on each show and otherwise changes only when a city is picked.
     */
    protected int mAreaId = -1;

    /**
     * Not reset by show, so once set it applies to every later show until it is changed.
     */
    protected boolean onlyProvince = false;

    public static DomainSelect getInstance() {
        if (null == sDistrictSelect) {
            sDistrictSelect = new DomainSelect();
        }
        return sDistrictSelect;
    }

    public DomainSelect setOnlyProvince(boolean onlyProvince) {
        this.onlyProvince = onlyProvince;
        return this;
    }

    public DomainSelect setUseDateRange(boolean useDateRange) {
        this.useDateRange = useDateRange;
        // Returns the shared instance, which is this object whenever it was obtained through
        // getInstance.
        return sDistrictSelect;
    }

    public void show(final Context context, OnSelectListener listener) {
        // A fresh object is made on each show, so an object already reported to an earlier
        // listener is not changed by a later pick.
        userCity = new SDomainVo();
        mAreaId = -1;
        mDistrictSelectListener = listener;
        mDistrictAdapter = new DistrictAdapter(context);
        // One adapter serves both steps; its data is replaced when the city list opens.
        selectProvinces(context);
    }

    protected void selectProvinces(final Context context) {
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                showProvincesSelect(context, data.domain);
            }

            @Override
            public void error() {

            }
        });
    }

    protected void showProvincesSelect(final Context context, ArrayList<SDomainVo> provinces) {
        // The adapter receives a new list holding the same provinces rather than the config's own
        // list object.
        ArrayList<SDomainVo> newProvinces = new ArrayList<SDomainVo>();
        newProvinces.addAll(provinces);
        mDistrictAdapter.setData(newProvinces);
        AppSupport.getSupport().showSelect(context, "选择省份", mDistrictAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is stored before branching so that a city pick can append to it.
                mAreaString = mDistrictAdapter.getItem(i).name;

                if (mDistrictAdapter.getItem(i).id >= 0) {
                    if (onlyProvince) {
                        // Reported with mAreaId still at -1 from show, along with the province
                        // item itself.
                        mDistrictSelectListener.onSelected(mAreaId, mAreaString, mDistrictAdapter.getItem(i));
                    } else {
                        selectCity(context, mDistrictAdapter.getItem(i));
                    }
                } else {
                    // Provinces with a negative id skip the city step; the listener again gets -1
                    // and the province item.
                    mDistrictSelectListener.onSelected(mAreaId, mAreaString, mDistrictAdapter.getItem(i));
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }


    protected void selectCity(final Context context, SDomainVo province) {
        // From here on, getItem returns cities rather than provinces.
        mDistrictAdapter.setData(province.sub);
        AppSupport.getSupport().showSelect(context, "选择城市", mDistrictAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Appends with a full-width comma: province A followed by city B gives "A，B".
                mAreaString += "，" + mDistrictAdapter.getItem(i).name;
                mAreaId = mDistrictAdapter.getItem(i).id;
                // Only id and name are copied into userCity, which the listener receives instead
                // of the adapter item.
                userCity.id = mAreaId;
                userCity.name = mDistrictAdapter.getItem(i).name;
                mDistrictSelectListener.onSelected(mAreaId, mAreaString, userCity);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    public interface OnSelectListener {
        void onSelected(int areaId, String areaString, SDomainVo domain);
    }

}
