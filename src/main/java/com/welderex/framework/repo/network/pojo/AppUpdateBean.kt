/*
 * Parses an update answer: app gives the version, download URL and description, plus an optional
 * popup and score flags. The outer bean, the popup and the score classes request generated
 * adapters; AppServerAppInfo does not. Absent booleans default to false, and pos defaults to 0.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AppUpdateBean : AppBaseRequestBean() {
    var app: AppServerAppInfo? = null

    class AppServerAppInfo {
        var version: String? = null

        var url: String? = null

        var desc: String? = null

        var popup: AppMarketPopUpInfo? = null

        var score: AppMarketScoreInfo? = null
    }

    @JsonClass(generateAdapter = true)
    class AppMarketPopUpInfo {
        var action: String? = null

        var label: String? = null

        var pos: Int = 0
    }

    @JsonClass(generateAdapter = true)
    class AppMarketScoreInfo {
        var after_buy: Boolean = false

        var game_clearance: Boolean = false

        var nd_play_bihua: Boolean = false

        var nd_play_sound: Boolean = false

        var voice_evaluation: Boolean = false
    }
}
