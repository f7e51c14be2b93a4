package com.welderex.framework.repo.db.pojo

/** The user's label (role, school stage, grade) stored as JSON in the env's user-tag data. */
class AppUserLabelInfo {
    var role: String? = null
    var schoolStage: String? = null
    var grade: String? = null
}
