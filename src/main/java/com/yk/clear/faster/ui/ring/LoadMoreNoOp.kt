/*
 * Zero-argument function object whose invoke does nothing and returns Unit.
 */
package com.yk.clear.faster.ui.ring

object LoadMoreNoOp : Function0<Unit> {

    override fun invoke() {
    }
}
