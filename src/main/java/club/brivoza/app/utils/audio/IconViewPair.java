/*
 * Pairs an icon ImageView with its container view through two public fields.
 */
package club.brivoza.app.utils.audio;

import android.view.View;
import android.widget.ImageView;

public class IconViewPair {
	public ImageView icon;
	public View container;

	public IconViewPair(ImageView icon, View container) {
		this.icon = icon;
		this.container = container;
	}
}
