/*
 * Inflates a certification entry that shows a name, an icon and a description. Each of the five
 * type setters writes a fixed name and mipmap icon and returns this, so one can be chained onto
 * construction, while setCertDesc fills the description separately. Views are looked up by id on
 * each call rather than cached.
 */
package club.brivoza.app.male.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

public class MyCertsItem extends LinearLayout {

    public MyCertsItem(Context context) {
        this(context, null);
    }

    public MyCertsItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCertsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_my_certs_item, this);
    }

    /**
     * Returns void, so it ends a chain such as new MyCertsItem(ctx).setTuHao() rather than
     * continuing it.
     */
    public void setCertDesc(String cert) {
        ((TextView) findViewById(R.id.my_certs_desc)).setText(cert);
    }

    /**
     * A second type setter overwrites both the name and icon set by the first, since they target
     * the same two views.
     */
    public MyCertsItem setXueBa() {
        ((TextView) findViewById(R.id.my_certs_name)).setText("学霸认证");
        ((ImageView) findViewById(R.id.my_certs_icon)).setImageResource(R.mipmap.ic_xueba);
        return this;
    }

    public MyCertsItem setRenZheng() {
        ((TextView) findViewById(R.id.my_certs_name)).setText("身份认证");
        ((ImageView) findViewById(R.id.my_certs_icon)).setImageResource(R.mipmap.ic_renzheng);
        return this;
    }

    public MyCertsItem setTuHao() {
        ((TextView) findViewById(R.id.my_certs_name)).setText("土豪认证");
        ((ImageView) findViewById(R.id.my_certs_icon)).setImageResource(R.mipmap.ic_tuhao);
        return this;
    }

    public MyCertsItem setNanShen() {
        ((TextView) findViewById(R.id.my_certs_name)).setText("男神认证");
        ((ImageView) findViewById(R.id.my_certs_icon)).setImageResource(R.mipmap.ic_nanshen);
        return this;
    }

    public MyCertsItem setYouZhi() {
        ((TextView) findViewById(R.id.my_certs_name)).setText("优质认证");
        ((ImageView) findViewById(R.id.my_certs_icon)).setImageResource(R.mipmap.ic_youzhi);
        return this;
    }
}
