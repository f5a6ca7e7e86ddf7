package com.yk.clear.faster.ui.ring

import android.content.Intent
import app.util.loadGG
import com.yk.clear.faster.util.RxUtils

class CoolRingClickListener(private val fragment: CKSRingFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        // The classify screen opens only inside the loadGG callback, filtered by subCoolId with
        // a fixed title.
        fragment.requireActivity().loadGG {
            val intent=Intent(fragment.requireContext(),
                CKSClassifyRingActivity::class.java)
            intent.putExtra("subid",fragment.subCoolId)
            intent.putExtra("name","闹铃榜")
            fragment.startActivity(intent)
        }


    }
}
