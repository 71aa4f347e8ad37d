/*
 * Request carrying a single id string, marked ReadOnlyField.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

/**
 * Info: 乞讨真心
 */
public class PostBegTruth extends BaseTokenParam {
    @ReadOnlyField
    public String id;
}
