package com.obvatra.nim.app.model.result;

import com.obvatra.nim.app.model.entity.SRedPacketVO;

/**
 * A red packet as the server answers it.
 */
public class RedPacketResult extends SRedPacketVO {
}
