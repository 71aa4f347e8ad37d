/*
 * Serializable enum with two constants naming a horizontal side, Left or Right.
 */
package club.brivoza.app.moment.ui.view;

import java.io.Serializable;

public enum Direction implements Serializable {
    Left,
    Right
}
