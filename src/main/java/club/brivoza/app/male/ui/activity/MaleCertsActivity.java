/*
 * Screen that loads certification entries and shows each as a MaleCertsItem view in one container.
 * initData clears the container, shows progress, requests the entries and on success adds one row
 * per item in list order; onFinish hides progress.
 */
package club.brivoza.app.male.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.model.entity.SMaleCertificationInfoItemVO;
import club.brivoza.app.male.model.result.MaleCertificationInfoResult;
import club.brivoza.app.male.ui.view.MaleCertsItem;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;

public class MaleCertsActivity extends AppBaseActivity {
    LinearLayout certs_list;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_male_certs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        certs_list = findViewById(R.id.certs_list);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clearing first keeps rows from piling up if initData runs again on the same container.
        certs_list.removeAllViews();
        showProgress();
        MaleCreator.getAppController().getMaleCertsInfo(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                MaleCertificationInfoResult result = (MaleCertificationInfoResult)data;
                // A null result or null list leaves the container empty; onFailed shows no message
                // here, unlike the other screens.
                if (result != null && result.items != null) {
                    for (SMaleCertificationInfoItemVO itemVO : result.items) {
                         MaleCertsItem item = new MaleCertsItem(getActivity());
                         item.setData(itemVO);
                         certs_list.addView(item);
                    }
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }
}
