package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * The labels of /api/config/labels: a JSON array of strings.
 */
public class GetConfigLabelsResult extends ArrayList<String> implements CommonResult {
}
