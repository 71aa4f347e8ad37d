/*
 * Reuses the parent profile editor's loading, picking and saving logic, but with a different
 * layout.
 */
package club.brivoza.app.user.ui.activity;

import club.brivoza.app.R;

/**
 * 功能描述：女用户信息编辑界面
 */
public class FemaleUserActivity extends MaleUserActivity {
    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_user_info_female;
    }
}
