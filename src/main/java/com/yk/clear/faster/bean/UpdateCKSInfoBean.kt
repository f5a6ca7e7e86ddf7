package com.yk.clear.faster.bean

/**
 * The update config's value, parsed by Gson from configValue.
 */
class UpdateCKSInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
