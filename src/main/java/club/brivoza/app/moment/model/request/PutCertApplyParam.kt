package club.brivoza.app.moment.model.request

import club.brivoza.app.user.model.entity.SugarMedia

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 用户认证审核
 */
class PutCertApplyParam(@SerializedName("channel") var certType: String,
                        var medias: ArrayList<SugarMedia>?, var moment: CreateMomentParam?) : BaseTokenParam(), JsonParam
