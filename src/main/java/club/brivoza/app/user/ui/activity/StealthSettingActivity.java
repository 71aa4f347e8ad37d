package club.brivoza.app.user.ui.activity;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.ContactsInfo;
import club.brivoza.app.user.model.entity.GetPrivacySettingItem;
import club.brivoza.app.user.model.entity.SGetPrivacyItemVO;
import club.brivoza.app.user.model.entity.SStealthListItemVO;
import club.brivoza.app.user.model.entity.StealthSettingItem;
import club.brivoza.app.user.model.result.PrivacySettingResult;
import club.brivoza.app.user.model.result.StealthListResult;
import club.brivoza.app.user.ui.adapter.PrivacySettingAdapter;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.kyleduo.switchbutton.SwitchButton;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows privacy switches followed by a paged list of users hidden from. The item types used here
 * are 0 section header, 1 switch, 3 location row, 2 hidden user, and 4 the title above the user
 * list.
 */
public class StealthSettingActivity extends AppBaseActivity implements
        PrivacySettingAdapter.PrivacyConfirmListener, BaseQuickAdapter.OnItemClickListener {
    //privacy list view
    LinearLayout switchListLayout;
    RecyclerView recyclerView;
    PrivacySettingAdapter adapter;
    int switchId;
    SwitchButton pendingSwitch;
    boolean pendingOn;
    private ArrayList<String> distanceOptions;
    Boolean autoShowCoordinate = false;

    int offset = 0;
    boolean contactsOn = false;
    boolean loaded = false;

    ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> privacyItems = new ArrayList<>();
    ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> stealthItems = new ArrayList<>();

    public ArrayList<ContactsInfo> contactList = new ArrayList<ContactsInfo>();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_stealth_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // When true, the location dialog opens automatically once the list has loaded.
        autoShowCoordinate = getIntent().getBooleanExtra("EXTRA_DATA", false);
        switchListLayout = (LinearLayout) findViewById(R.id.ll_switch_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PrivacySettingAdapter(new ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity>(), this);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // loaded becomes true only after the privacy settings arrive, and offset -1 marks
                // the last page. No page is requested before the settings are in or past the end.
                if (loaded && offset >= 0) {
                    loadStealthList();
                }
            }
        }, recyclerView);
    }

    private void loadStealthList() {
        UserModule
                .sharedController()
                .getStealthList(offset, new ApiCallback<StealthListResult>() {
                    @Override
                    public void onSuccess(StealthListResult result) {
                        onStealthListLoaded(result);
                    }

                    public void onStealthListLoaded(StealthListResult result) {
                        super.onSuccess(result);
                        adapter.setNewData(privacyItems);
                        // Offset 0 means a fresh first page, so earlier hidden users are dropped
                        // before the new ones are counted.
                        if (offset == 0) {
                            stealthItems.clear();
                        }
                        if (result != null) {
                            ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> dataList = new ArrayList<>();
                            // The title row is added only on the first page, and only when that
                            // page has users.
                            if (offset == 0 && !result.list.isEmpty()) {
                                StealthSettingItem stealthTitleItem = new StealthSettingItem();
                                stealthTitleItem.type = 4;
                                stealthTitleItem.data = "对以下用户隐身";
                                dataList.add(stealthTitleItem);
                            }
                            for (SStealthListItemVO vo : result.list
                                    ) {
                                StealthSettingItem vItem = new StealthSettingItem();
                                vItem.type = 2;
                                vItem.data = vo;
                                dataList.add(vItem);
                                stealthItems.add(vItem);
                            }
                            if (!dataList.isEmpty()) {
                                adapter.addData(dataList);
                            }
                            // The server returns the next offset. A value of -1 means no more
                            // pages and blocks further load-more calls.
                            offset = result.offset;
                            if (offset == -1) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            adapter.loadMoreEnd();
                        }
                        //查找定位项目
                        getCoordinatePosition();

                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        super.onFailed(result);
                        adapter.loadMoreEnd();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        distanceOptions = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.distance_selection)));
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("隐私设置");
            mSDKTitleBar.setRightLabel("黑名单", null, 1);
            mSDKTitleBar
                    .setRightTextColor(getActivity().getResources().getColor(
                            R.color.colorPrimary));
        }
        privacyItems.clear();
        stealthItems.clear();
        loaded = false;
        showProgress();
        UserModule
                .sharedController()
                .getPrivacySettings(new ApiCallback<PrivacySettingResult>() {
                    @Override
                    public void onSuccess(PrivacySettingResult result) {
                        onPrivacySettingLoaded(result);
                    }

                    public void onPrivacySettingLoaded(PrivacySettingResult result) {
                        super.onSuccess(result);
                        if (result != null) {
                            for (GetPrivacySettingItem item : result
                                    ) {
                                StealthSettingItem section = new StealthSettingItem();
                                section.type = 0;
                                section.data = item;
                                privacyItems.add(section);
                                if (item.list != null) {
                                    for (SGetPrivacyItemVO vo : item.list
                                            ) {
                                        if ("contacts"
                                                .equalsIgnoreCase(vo.type)) {
                                            contactsOn = vo.on;
                                        }
                                        StealthSettingItem vItem = new StealthSettingItem();
                                        // Only an exact "coordinate" type becomes the location
                                        // row, whereas the contacts check ignores case.
                                        if ("coordinate".equals(vo.type)) {
                                            vItem.type = 3;
                                        } else {
                                            vItem.type = 1;
                                        }
                                        vItem.data = vo;
                                        privacyItems.add(vItem);
                                    }
                                }
                            }
                        }
                        // Set even when the result is null, so the first hidden-user page is
                        // always requested after a successful settings call. On failure loaded
                        // stays false and load-more never fires.
                        loaded = true;
                        offset = 0;
                        loadStealthList();
                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        super.onFailed(result);
                        ToastUtils.showShort(result.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });

        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
    }

    @Override

    public void onSwitchConfrim(SGetPrivacyItemVO vo, SwitchButton switchButton, boolean isOn) {

        // The target switch and its state are stored because the contacts path finishes later,
        // after a permission request or a background read. That path then posts from these fields.
        switchId = vo.id;
        pendingOn = isOn;
        pendingSwitch = switchButton;
        switch (vo.type) {
            case "contacts":
                if (isOn) {
                    if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
                        new LoadContactsTask().execute();
                    } else {
                        // The result arrives in onPermissionSuccess or onPermissionFailed.
                        checkPermission(203, Manifest.permission.READ_CONTACTS);
                    }
                } else {
                    postSwitch(vo.id, switchButton, isOn);
                }
                break;
            case "specified":
                // Turning on the specified-users switch while no hidden users are loaded sends
                // nothing and flips the switch back.
                if (isOn && stealthItems.size() <= 0) {
                    //try restore status now
                    switchButton.toggleNoEvent();
                } else {
                    postSwitch(vo.id, switchButton, isOn);
                }
                break;
            default:
                postSwitch(vo.id, switchButton, isOn);
                break;
        }
    }

    /**
     * Opens the location dialog once when the screen was started with EXTRA_DATA true. It runs
     * after each successful page. The flag is cleared only when the row is found, so a miss is
     * retried on the next page.
     */
    public void getCoordinatePosition(){
        if(autoShowCoordinate){
            for(int i = 0; i < adapter.getItemCount(); i++){
                if(adapter.getItemViewType(i) == 3){
                    SGetPrivacyItemVO vo = (SGetPrivacyItemVO)((StealthSettingItem) adapter.getItem(i)).data;
                    if("coordinate".equalsIgnoreCase(vo.type)){
                        // The view is passed as null because onItemClick does not use it.
                        onItemClick(adapter, null, i);
                        autoShowCoordinate = false;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {

        if (adapter1.getItemViewType(position) == 3) {

            StealthSettingItem item = (StealthSettingItem) adapter1.getItem(position);
            SGetPrivacyItemVO privacyItemVO = (SGetPrivacyItemVO) item.data;
            // Defaults to the first option when the stored value matches none. If several match,
            // the last one wins. Matching ignores case.
            int coodSelection = 0;
            //get selection by current privacy distance
            for (int i = 0; i < distanceOptions.size(); i++) {
                String dis = distanceOptions.get(i);
                if (dis.equalsIgnoreCase(privacyItemVO.getCoordStr())) {
                    coodSelection = i;
                }
            }

            if ("coordinate".equalsIgnoreCase(privacyItemVO.type)) {

                DialogUtils.showListDialog(this, "我的位置", "",
                        distanceOptions, 1, coodSelection,
                        new Consumer() {

                            @Override
                            public void accept(Object o) throws Exception {
                                handleChoice((String) o);
                            }

                            public void handleChoice(final String choice) {

                                // Cancel does nothing, the secret option needs a second
                                // confirmation, and any other choice applies at once.
                                if ("取消".equals(choice)) {
                                } else if ("保密".equals(choice)) {
                                    com.ch.chui.dialog.ConfirmDialogUtils.showConfirm(getActivity(), null,
                                            "用户将无法看到你的位置，并且大多数用户将无法在【许愿】中邂逅你，确定吗？",
                                            "确定(不推荐)", "取消", button -> {
                                                if (button == EnumConfirmDialogButton.MIDDLE) {
                                                    // The old value is captured before the local change
                                                    // so that a failed request can restore it.
                                                    final String oldPrivacy = privacyItemVO.coordinatePrivacy;
                                                    setCoordinatePrivacy(privacyItemVO, SGetPrivacyItemVO.stringToCoord(choice));
                                                    adapter1.notifyItemChanged(position);
                                                    UserModule.sharedController().updatePrivacyCoordinate("" + privacyItemVO.id, SGetPrivacyItemVO.stringToCoord(choice), new ApiCallback<CommonResult>() {
                                                        @Override
                                                        public void onFailed(APIStatus result) {
                                                            super.onFailed(result);
                                                            showToast(result.getMessage());
                                                            setCoordinatePrivacy(privacyItemVO, oldPrivacy);
                                                            adapter1.notifyItemChanged(position);
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    // Optimistic update: the row and cached user info change
                                    // before the request. Only onFailed restores the old value and
                                    // redraws the row.
                                    final String oldPrivacy = privacyItemVO.coordinatePrivacy;
                                    setCoordinatePrivacy(privacyItemVO, SGetPrivacyItemVO.stringToCoord(choice));
                                    adapter1.notifyItemChanged(position);
                                    UserModule.sharedController().updatePrivacyCoordinate("" + privacyItemVO.id, SGetPrivacyItemVO.stringToCoord(choice), new ApiCallback<CommonResult>() {
                                        @Override
                                        public void onFailed(APIStatus result) {
                                            super.onFailed(result);
                                            showToast(result.getMessage());
                                            setCoordinatePrivacy(privacyItemVO, oldPrivacy);
                                            adapter1.notifyItemChanged(position);
                                        }
                                    });

                                }
                            }
                        });

            }
        }
    }

    /**
     * Also copies the value onto the cached user info, when present, so both stay in step.
     */
    private void setCoordinatePrivacy(SGetPrivacyItemVO vo, String onChoice) {
        vo.coordinatePrivacy = onChoice;
        if (UserModule.sharedController().getUserInfo() != null) {
            UserModule.sharedController().getUserInfo().coordinatePrivacy = onChoice;
        }
    }

    /**
     * get Uppercase alphabet first char of the name
     *
     * @param name String, get the first char of the name
     * @return the uppercase first letter, or "#" if it is not A-Z
     */
    private static String toIndexLetter(String name) {
        // For example, "zhang" gives "Z", while "3abc" or a name starting with a non-Latin
        // character gives "#". An empty name throws on substring.
        String letter = name.substring(0, 1).toUpperCase();
        return !letter.matches("[A-Z]") ? "#" : letter;
    }

    /**
     * Reads the phone book off the main thread, then uploads it and posts the pending contacts
     * switch.
     */
    class LoadContactsTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object result) {
            uploadContacts((String) result);
        }

        protected String loadContacts(Object... params) {
            Cursor cursor = null;
            try {
                // Cleared first so that a repeat run does not append a second copy of the previous
                // read.
                contactList.clear();
                // Get phone name
                String name;
                // Get phone number
                String number;
                int id;
                // Get the cell phone book from Content Provider.
                Uri uri = Phone.CONTENT_URI;
                // Phone.CONTENT_URI has one row per phone number, so a contact with several
                // numbers yields several entries, ordered by sort key.
                cursor = getApplicationContext().getContentResolver().query(
                        uri, new String[]{Phone.DISPLAY_NAME,
                                Phone.SORT_KEY_PRIMARY,
                                Phone.CONTACT_ID,
                                Phone.NUMBER}, null, null, Phone.SORT_KEY_PRIMARY);
                while (cursor.moveToNext()) {
                    // Get name
                    name = cursor
                            .getString(cursor
                                    .getColumnIndex(Phone.DISPLAY_NAME));
                    // Get phone number
                    number = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
                    // Column 1 of the projection is SORT_KEY_PRIMARY, so the index letter comes
                    // from the sort key rather than the display name.
                    String sortKey = (cursor.getString(1));
                    String index = toIndexLetter(sortKey);
                    ContactsInfo contactItem = new ContactsInfo(name, number, index, id);
                    // Rows without a display name are skipped.
                    if (name != null) {
                        contactList.add(contactItem);
                    }
                }

            } catch (Exception e) {
                // Any exception ends the scan. Contacts already added stay in the list and are
                // still uploaded.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
            // Always null, and uploadContacts does not use the value.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadContacts(objects);
        }

        protected void uploadContacts(String string) {
            super.onPostExecute(string);
            // The upload is fired without waiting for it, and its outcome does not affect the
            // switch.
            if (contactList != null && !contactList.isEmpty()) {
                UserModule
                        .sharedController()
                        .uploadContacts(contactList, new ApiCallback<PrivacySettingResult>() {
                            @Override
                            public void onSuccess(PrivacySettingResult result) {
                                onContactsUploaded((PrivacySettingResult) result);
                            }

                            public void onContactsUploaded(PrivacySettingResult result) {
                                super.onSuccess(result);

                            }

                            @Override
                            public void onFailed(APIStatus result) {
                                super.onFailed(result);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();

                            }
                        });

            }

            hideProgress();

            // The switch is posted whether or not any contacts were found or uploaded. A rejected
            // post flips the switch back.
            postSwitch(switchId, pendingSwitch, pendingOn);
        }
    }

    @Override
    public void onPermissionSuccess(int code, List<String> permissions) {
        super.onPermissionSuccess(code, permissions);
        // Any permission success starts the contact read. 203 is the only request code issued in
        // this class.
        new LoadContactsTask().execute();
    }

    @Override
    public void onPermissionFailed(int code, List<String> permissions) {
        super.onPermissionFailed(code, permissions);
        hideProgress();
        // pendingSwitch was set in onSwitchConfrim before the permission request, so it is the
        // switch to revert.
        pendingSwitch.toggleNoEvent();
    }

    @Override
    public void onRightClicked() {
        UserModule.sharedFlow().openBlackList(getActivity());
    }

    public void postSwitch(int id, final SwitchButton switchButton, boolean isOn) {
        UserModule
                .sharedController()
                .updatePrivacy(id, isOn, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onSwitchPosted((CommonResult) result);
                    }

                    public void onSwitchPosted(CommonResult result) {
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        super.onFailed(result);
                        // A failed update flips the switch back. Success changes nothing locally.
                        switchButton.toggleNoEvent();
                    }
                });
    }
}
