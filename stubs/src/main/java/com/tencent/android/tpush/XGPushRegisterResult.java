// Stand-in for Tencent XG push's result type com.tencent.android.tpush.XGPushRegisterResult (the app reads none of its members).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
