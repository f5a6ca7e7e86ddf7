/*
 * Keeps a search history as a list of strings, stored as Gson JSON under one MmkvUtil key. Each
 * call reads the stored list afresh, edits it and writes it back, so the stored value is the only
 * shared state.
 */
package com.yk.clear.faster.ui.ring

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yk.clear.faster.util.MmkvUtil
import java.lang.reflect.Type

class CKSSearchHiUtils {

    /**
     * Every earlier copy of name is removed before it is appended, so it appears once, at the end:
     * inserting a into [a, b] gives [b, a].
     */
    fun insertHistory(name:String){
        var qlist = historyList
        val iterator = qlist.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item == name) {
                iterator.remove()
            }
        }

        qlist.add(name)
        setHistoryList(qlist)
    }

    fun setHistoryList(list: MutableList<String>){
        // An empty list is stored as an empty string, and historyList reads that back as an
        // empty list.
        if(list.isEmpty()){
            MmkvUtil.set("ssls_lb","")
            return
        }
        val json: String = Gson().toJson(list)
        MmkvUtil.set("ssls_lb",json)
    }

    val historyList: MutableList<String> get() {
        val string = MmkvUtil.getString("ssls_lb")
        if(TextUtils.isEmpty(string)){
            return mutableListOf()
        }
        //利用Gson 直接转换
        val gson = Gson()
        val listType: Type = object : TypeToken<List<String?>?>() {}.type
        return gson.fromJson(string, listType)
    }


    /**
     * Returns the list as saved, after every entry equal to name has been removed.
     */
    fun deleteHistoryList(name:String) : MutableList<String>{
        var qlist = historyList
        val iterator = qlist.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item == name) {
                iterator.remove()
            }
        }
        setHistoryList(qlist)
        return qlist
    }

    fun clearHistory(){
        MmkvUtil.set("ssls_lb","")
    }


}
