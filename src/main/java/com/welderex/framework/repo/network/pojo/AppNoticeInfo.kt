package com.welderex.framework.repo.network.pojo

import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo

// notices is a constructor val: Moshi's Kotlin adapter sets no read-only property outside the constructor
class AppNoticeInfo(val notices: List<AppPromotionInfo>? = null) : AppBaseRequestBean() {

    var spreading: List<AppSpreadingInfo>? = null
}
