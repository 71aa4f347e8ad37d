// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.CommandMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
}
