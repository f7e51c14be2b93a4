package com.welderex.framework.repo.network.pojo

import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo

class AppNoticeInfo : AppBaseRequestBean() {
    val notices: List<AppPromotionInfo>? = null

    var spreading: List<AppSpreadingInfo>? = null
}
