/*
 * Callback interface that receives one selected string through onSelect.
 */
package club.brivoza.app.arrangement.ui.anonymous;

public interface StringCallback {
    void onSelect(String string);
}
