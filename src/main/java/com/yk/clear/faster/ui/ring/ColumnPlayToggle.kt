package com.yk.clear.faster.ui.ring

 /**
  * Play or pause toggle for the row at position. Tapping the playing row pauses it; any other tap
  * plays that row.
  */
 class ColumnPlayToggle(
    private val outer: CKSRingFragment, private val position: Int
) : () -> Unit {
    override fun invoke() {
        if (outer.isPlaying() && outer.mPosition == position) {
            outer.pause()
            outer.columnList.forEach {
                it.isPlaying = false
            }
            outer.columnMPListAdapter?.notifyDataSetChanged()

        } else {
            outer.type = 0
            outer.play(outer.columnList[position].audiourl)
            outer.columnList.forEach {
                it.isPlaying = it.id == outer.columnList[position].id
            }
            outer.columnMPListAdapter?.notifyDataSetChanged()
        }
        // mPosition is set in both branches, so a paused row plays again on the next tap.
        outer.mPosition = position
    }
}
