// Stand-in for zyyoona7's WheelView (com.zyyoona7.wheel, JitPack only, served by no registry): an item that
// names the text the wheel shows for it.
package com.zyyoona7.wheel;

public interface IWheelEntity {

    String getWheelText();
}
