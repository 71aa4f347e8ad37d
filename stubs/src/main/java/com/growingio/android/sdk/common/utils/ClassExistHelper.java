// Stand-in for GrowingIO's class probe (com.growingio.android.sdk.common.utils.ClassExistHelper).
package com.growingio.android.sdk.common.utils;

public final class ClassExistHelper {
  private ClassExistHelper() {
  }

  /** Whether a class of that name can be loaded, without initialising it. */
  public static boolean hasClass(String className) {
    try {
      Class.forName(className, false, ClassExistHelper.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }
}
