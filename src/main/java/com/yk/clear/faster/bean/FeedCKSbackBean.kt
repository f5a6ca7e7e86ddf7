package com.yk.clear.faster.bean

/**
 * One feedback: its text, an optional phone number, and the app and version it came from.
 */
class FeedCKSbackBean(
    var content: String,
    var contact: String,
    var appSource: String,
    var versionName: String
)
