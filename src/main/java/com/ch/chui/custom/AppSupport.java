/*
 * Holds one process-wide DefaultAppSupport that starts as a default instance; setSupport ignores
 * null, so getSupport never returns null.
 */
package com.ch.chui.custom;

public class AppSupport{

    private static DefaultAppSupport sAppSupport = new DefaultAppSupport();

    /**
     * 钩子方法，可以后期允许外界设置
     */
    public static void setSupport(DefaultAppSupport support) {
        //多线程并发的时候可能多次设置,所以这里添加一个同步代码块
        if (support != null) {
            synchronized (AppSupport.class) {
                sAppSupport = support;
            }
        }
    }

    public static DefaultAppSupport getSupport() {
        return sAppSupport;
    }

}
