/*
 * One audio file. Its selection flag starts false and lives only in memory.
 */
package com.yk.clear.faster.fileutils

class AudioBean(
    var name: String,
    var path: String,
    var size: Long
) {
    private var selected = false

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
