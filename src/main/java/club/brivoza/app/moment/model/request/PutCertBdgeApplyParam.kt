package club.brivoza.app.moment.model.request

import club.brivoza.app.user.model.entity.SugarMedia
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 徽章认证申请
 */
class PutCertBdgeApplyParam(@SerializedName("badge") var certType: String,
                            var medias: ArrayList<SugarMedia>?,
                            @SerializedName("campus")
                            var userSchoolDetail: UserSchoolDetail?, var moment: CreateMomentParam?) : BaseTokenParam(), JsonParam
