/*
 * Nullable holder for a response: a string list plus three text fields.
 */
package com.yk.clear.faster.ui.ring

class CKSRmSearchBean constructor(
    var data: List<String>? = null,
    var desc: String? = null,
    var retcode: String? = null,
    var retdesc: String? = null,
) {
}
