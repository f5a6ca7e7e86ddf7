/*
 * The body of the config/get POST; Gson leaves fields that stay null out of the JSON.
 */
package com.yk.clear.faster.bean

class UpdateCKSRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
