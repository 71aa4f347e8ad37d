/*
 * Callback pair with onCancel and onConfirm for reporting a user's choice.
 */
package club.brivoza.app.moment.ui;

public interface MomentActionListener {
    void onCancel();

    void onConfirm();
}
