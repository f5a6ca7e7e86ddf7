package com.yk.clear.faster.ui.ring

 /**
  * Play or pause toggle for the row at position. Tapping the playing row pauses it; any other tap
  * plays that row.
  */
 class CKSRingFragmentGetDataList1111(
    private val outer: CKSRingFragmentGetDataList111, private val position: Int
) : () -> Unit {
    override fun invoke() {
        if (outer.outer.outer.outer.isPlaying() && outer.outer.outer.outer.mPosition == position) {
            outer.outer.outer.outer.pause()
            outer.outer.outer.outer.columnList.forEach {
                it.setPlaying(false)
            }
            outer.outer.outer.outer.columnMPListAdapter?.notifyDataSetChanged()

        } else {
            outer.outer.outer.outer.type = 0
            outer.outer.outer.outer.play(outer.outer.outer.outer.columnList[position].audiourl)
            outer.outer.outer.outer.columnList.forEach {
                it.setPlaying(it.id == outer.outer.outer.outer.columnList[position].id)
            }
            outer.outer.outer.outer.columnMPListAdapter?.notifyDataSetChanged()
        }
        // mPosition is set in both branches, so a paused row plays again on the next tap.
        outer.outer.outer.outer.mPosition = position
    }
}
