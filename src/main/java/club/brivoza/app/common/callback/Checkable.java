/*
 * Lets an object report whether it is currently checked.
 */
package club.brivoza.app.common.callback;

public interface Checkable {

    boolean isChecked();
}
