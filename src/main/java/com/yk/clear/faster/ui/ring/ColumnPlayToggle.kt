/*
 * Handles a tap on a column list row. Tapping the row that is already playing pauses it and clears
 * every row's playing flag; tapping any other row plays that row's audio and flags only the rows
 * whose id matches it.
 */
package com.yk.clear.faster.ui.ring

 class ColumnPlayToggle(
    private val fragment: CKSRingFragment, private val position: Int
) : () -> Unit {
    override fun invoke() {
        if (fragment.isPlaying() && fragment.mPosition == position) {
            fragment.pause()
            fragment.columnList.forEach {
                it.isPlaying = false
            }
            fragment.columnMPListAdapter?.notifyDataSetChanged()

        } else {
            fragment.type = 0
            fragment.play(fragment.columnList[position].audiourl)
            fragment.columnList.forEach {
                it.isPlaying = it.id == fragment.columnList[position].id
            }
            fragment.columnMPListAdapter?.notifyDataSetChanged()
        }
        // Set in both branches, so the next tap on this same row compares against it.
        fragment.mPosition = position
    }
}
