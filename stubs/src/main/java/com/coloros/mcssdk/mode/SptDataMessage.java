// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.SptDataMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
}
