/*
 * Shows the user's certification info as a list. initData clears the container, shows progress and
 * fetches the info through the user-center controller, then adds one bound MaleCertsItem row for
 * each returned item. initData relies on certsContainer having been set in initView.
 */
package club.brivoza.app.usercenter.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.SMaleCertificationInfoItemVO;
import club.brivoza.app.usercenter.model.result.MaleCertificationInfoResult;
import club.brivoza.app.usercenter.ui.view.MaleCertsItem;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;

public class MaleCertsActivity extends AppBaseActivity {

    LinearLayout certsContainer;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_male_certs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        certsContainer = (LinearLayout) findViewById(R.id.certs_list);
    }

    @Override
    protected void initListener() { }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clearing first keeps the rows from doubling if initData runs again.
        certsContainer.removeAllViews();

        showProgress();

        UserCenterProvider.obtainController().fetchCertInfo(new ApiCallback<MaleCertificationInfoResult>() {
            @Override
            public void onSuccess(MaleCertificationInfoResult t) {
                super.onSuccess(t);

                MaleCertificationInfoResult vo = (MaleCertificationInfoResult) t;
                // A null result or a null item list adds no rows and leaves the container empty.
                if (vo != null && vo.items != null) {
                    for (SMaleCertificationInfoItemVO item : vo.items) {
                        MaleCertsItem certsItem = new MaleCertsItem(getActivity());
                        certsItem.bind(item);
                        certsContainer.addView(certsItem);
                    }
                }
            }

            @Override
            public void onFailed(APIStatus info) {
                // A failure only defers to the base callback; no rows or message are added here.
                super.onFailed(info);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The only place this screen hides the dialog opened before the fetch.
                hideProgress();
            }
        });
    }
}
