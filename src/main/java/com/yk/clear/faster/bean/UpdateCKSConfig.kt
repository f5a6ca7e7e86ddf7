/*
 * The config reply; configValue holds the JSON that is later parsed into UpdateCKSInfoBean.
 */
package com.yk.clear.faster.bean

class UpdateCKSConfig(
    var configValue: String?,
    var status: Int
)
