/*
 * The server envelope; FeedbackRepository treats code 200 as success.
 */
package com.yk.clear.faster.bean.base

class CKSResponse<T>(
    var code: Int,
    var msg: String?,
    var data: T?
)
