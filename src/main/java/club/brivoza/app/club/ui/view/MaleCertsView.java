/*
 * Shows up to five badge icons, each switched on or off by its own chainable setter. It keeps a
 * bit mask of the visible icons, so getShowCount can report a count without querying the views.
 */
package club.brivoza.app.club.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import club.brivoza.app.R;

/**
 * 男士认证标签展示视图
 */

public class MaleCertsView extends LinearLayout {

    ImageView verifiedIcon;
    ImageView richIcon;
    ImageView manIcon;
    ImageView excellentIcon;
    ImageView scholarIcon;

    /**
     * Bit 1 is verifiedIcon, 2 is richIcon, 4 is manIcon, 8 is scholarIcon and 16 is
     * excellentIcon. Only showCert and reset change it.
     */
    private int certState = 0;

    public MaleCertsView(Context context) {
        this(context, null);
    }

    public MaleCertsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("checkstyle:HiddenField")
    public MaleCertsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_male_certs, this);
        verifiedIcon = findViewById(R.id.cert_renzheng);
        richIcon = findViewById(R.id.cert_tuhao);
        manIcon = findViewById(R.id.cert_nanshen);
        excellentIcon = findViewById(R.id.cert_youzhi);
        scholarIcon = findViewById(R.id.cert_xueba);
    }


    /**
     * Hides every badge; certState holds one bit per badge shown (1, 2, 4, 8, 16).
     */
    public void reset() {
        certState = 0;
        verifiedIcon.setVisibility(GONE);
        richIcon.setVisibility(GONE);
        manIcon.setVisibility(GONE);
        scholarIcon.setVisibility(GONE);
        excellentIcon.setVisibility(GONE);
    }

    /**
     * Keeps each icon in step with its bit: turning on 4 when the mask is 3 gives 7, and then
     * turning off 2 gives 5. It returns this so that setters can be chained.
     */
    private MaleCertsView showCert(ImageView icon, int bit, boolean show) {
        icon.setVisibility(show ? VISIBLE : GONE);
        certState = show ? (certState | bit) : (certState & ~bit);
        return this;
    }

    public MaleCertsView setRenZheng(boolean show) {
        return showCert(verifiedIcon, 1, show);
    }

    public MaleCertsView setTuHao(boolean show) {
        return showCert(richIcon, 2, show);
    }

    public MaleCertsView setNanShen(boolean show) {
        return showCert(manIcon, 4, show);
    }

    public MaleCertsView setXueBa(boolean show) {
        return showCert(scholarIcon, 8, show);
    }

    public MaleCertsView setYouZhi(boolean show) {
        return showCert(excellentIcon, 16, show);
    }

    /**
     * How many badges are shown.
     */
    public int getShowCount() {
        // Counts the set bits, so a mask of 5 reports two badges.
        return Integer.bitCount(certState);
    }
}
