/*
 * Serializable record of one smiley's url and its _isEdit flag.
 */
package club.brivoza.app.nim.model;

import java.io.Serializable;

public class SmileyItem implements Serializable {
    public String url;
    public boolean _isEdit;
}
