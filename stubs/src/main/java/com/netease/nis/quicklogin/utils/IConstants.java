// Stand-in for NetEase Yidun one-click login's constants (com.netease.nis.quicklogin.utils.IConstants).
package com.netease.nis.quicklogin.utils;

public interface IConstants {
  interface OperatorType {
    int TYPE_UNKNOWN = 0;
    int TYPE_CM = 1;
    int TYPE_CT = 2;
    int TYPE_CU = 3;
  }
}
