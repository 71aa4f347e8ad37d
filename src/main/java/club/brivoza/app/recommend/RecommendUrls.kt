/*
 * Builds the recommend endpoint strings by appending fixed paths to AppSettings.apiHost.
 * RecommendComponent creates an instance as its default manager. Each value is computed once, when
 * the companion initializes, so a later change to apiHost is not reflected.
 */
package club.brivoza.app.recommend

import club.brivoza.app.common.AppSettings

class RecommendUrls {

    companion object {
        val loadingUrl :String = AppSettings.apiHost + "/api/recommend/loading"
        val listUrl :String = AppSettings.apiHost + "/api/recommend/list"
        val recordUserUrl :String = AppSettings.apiHost + "/api/recommend/record/user"
        val resultUrl :String = AppSettings.apiHost + "/api/recommend/result"
        val cleanUrl :String = AppSettings.apiHost + "/api/recommend/clean"

    }

}
