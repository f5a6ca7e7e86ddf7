package OooO0oo.OooOo0

object o00Oo0 {

    /**
     * Reverses the list in place, so a list kept oldest-first reads newest-first.
     */
    fun <T> OooOo0(list: MutableList<T>) {
        list.reverse()
    }
}
