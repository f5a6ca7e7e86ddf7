/*
 * Holds a paged song list response whose data may be null. Each Data entry carries a mutable
 * isPlaying flag that the song adapters read to pick the playing layout.
 */
package com.yk.clear.faster.ui.ring

class CKSColumnListBean(
    var data: List<Data>?,
    var desc: String,
    var retcode: String,
    var retdesc: String,
    var total: Int,
    var px:String,
    var more: String
) {
    class Data(
        var audiourl: String,
        var aword: String,
        var charge: String,
        var duration: String,
        var icon: String,
        var id: String,
        var imgurl: String,
        var listencount: String,
        var mp3sz: String,
        var singer: String,
        var tfns: String,
        var title: String,
        var isPlaying:Boolean
    )
}
