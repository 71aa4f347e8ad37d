/*
 * Inflates one certification card and fills it from an SMaleCertificationInfoItemVO: a background
 * keyed by the item's type, its name, cost text and description, and a button whose label and
 * state come from the item's status. Pressing the enabled button sends the item's type through the
 * male app controller as a certification request and updates the button while it waits. The five
 * child views are looked up once in init, so setData must run after construction and can be called
 * again to rebind the card.
 */
package club.brivoza.app.male.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.model.entity.SMaleCertificationInfoItemVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;

public class MaleCertsItem extends LinearLayout {

    /**
     * Child views cached by init; setData writes to them and the click callbacks close over
     * btn_cert.
     */
    RelativeLayout bg_title;
    TextView tv_name;
    TextView tv_consumeAndRight;
    TextView tv_desc;
    Button btn_cert;

    public MaleCertsItem(Context context) {
        this(context, null);
    }

    public MaleCertsItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaleCertsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_male_certs_item, this);

        bg_title = (RelativeLayout) findViewById(R.id.bg_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_consumeAndRight = (TextView) findViewById(R.id.tv_consumeAndRight);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        btn_cert = (Button) findViewById(R.id.btn_cert);
    }

    public void setData(final SMaleCertificationInfoItemVO data) {
        // data.type must not be null, because a switch on a null String throws; a type outside the
        // four cases leaves bg_title's background unchanged, so a reused card keeps its previous
        // one.
        switch (data.type) {
            case "rich":
                bg_title.setBackgroundResource(R.drawable.shape_certs_bg_2);
                break;
            case "malegod":
                bg_title.setBackgroundResource(R.drawable.shape_certs_bg_3);
                break;
            case "scholar":
                bg_title.setBackgroundResource(R.drawable.shape_certs_bg_4);
                break;
            case "uncle":
                bg_title.setBackgroundResource(R.drawable.shape_certs_bg_5);
                break;
        }

        tv_name.setText(data.name);
        tv_consumeAndRight.setText(data.consumeAndRight);
        tv_desc.setText(data.desc);
        // status must be non-null here; its statusDesc stays the button label until a click swaps
        // in the in-progress text.
        btn_cert.setText(data.status.statusDesc);

        // Status 0 leaves the button clickable; any other status disables it and marks it
        // selected.
        switch (data.status.status) {
            case 0:
                btn_cert.setEnabled(true);
                btn_cert.setSelected(false);
                break;
            default:
                btn_cert.setEnabled(false);
                btn_cert.setSelected(true);
                break;
        }

        // setOnClickListener replaces the previous listener, so after a rebind a click posts the
        // newest data.type.
        btn_cert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state and in-progress label are set before the request. On success
                // the button keeps this state until setData runs again; on failure it is restored.
                final CharSequence prevText = btn_cert.getText();
                final boolean prevSelected = btn_cert.isSelected();
                btn_cert.setSelected(true);
                btn_cert.setText("认证中");
                MaleCreator.getAppController().postMaleDoCerts(data.type, new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Inside onSuccess the parameter named data is the response, not the outer
                        // item, and it is only passed on to the superclass.
                        super.onSuccess(data);
                        ToastUtils.showShort("申请认证成功");
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        btn_cert.setSelected(prevSelected);
                        btn_cert.setText(prevText);
                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });
    }
}
