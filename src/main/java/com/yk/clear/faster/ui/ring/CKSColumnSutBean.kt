/*
 * Models a category response whose Data holds a list of Col entries. Each Col may nest its own
 * child cols, and isSelected defaults to false, so a newly built Col renders unselected in
 * CKSColumnSubAdapter.
 */
package com.yk.clear.faster.ui.ring

class CKSColumnSutBean(
    var data: Data,
    var desc: String,
    var more: String,
    var px: String,
    var retcode: String,
    var retdesc: String,
    var total: Int
) {
    class Data(
        var cols: List<Col>,
        var id: String,
        var name: String,
        var type: String
    ) {
        class Col(
            var desc: String,
            var detimg: String,
            var id: String,
            var intro: String,
            var name: String,
            var simg: String,
            var targetid: String,
            var type: String,
            var isSelected:Boolean = false,
            var cols:MutableList<Col>? = null
        )
    }
}
