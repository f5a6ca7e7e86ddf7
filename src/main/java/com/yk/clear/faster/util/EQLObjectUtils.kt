/*
 * isEmpty is true for null and for empty strings, collections and maps; any other object counts as
 * non-empty.
 */
package com.yk.clear.faster.util

object EQLObjectUtils {

    fun isEmpty(obj: Any?): Boolean {
        return when (obj) {
            null -> true
            is CharSequence -> obj.isEmpty()
            is Collection<*> -> obj.isEmpty()
            is Map<*, *> -> obj.isEmpty()
            else -> false
        }
    }
}
