// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.AppMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
}
