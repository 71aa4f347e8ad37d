package club.brivoza.app.user.listener;

/**
 * IM 登录回调监听
 */
public interface IMLoginListener {

    /**
     * 登录成功
     */
    void onIMLoginSuccess();

}
