// Stand-in for Tencent XG push's result type com.tencent.android.tpush.XGPushShowedResult (the app reads none of its members).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
