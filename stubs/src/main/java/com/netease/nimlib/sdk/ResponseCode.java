// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

public interface ResponseCode {
  int RES_SUCCESS = 200;
  int RES_EUIDPASS = 302;
  int RES_ENONEXIST = 404;
  int RES_ETIMEOUT = 408;
  int RES_EXCEPTION = 1000;
  int RES_UNKNOWN = 1001;
}
