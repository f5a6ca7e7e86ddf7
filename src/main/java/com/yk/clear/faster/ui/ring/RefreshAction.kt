/*
 * Defines RefreshAction, a lambda with no arguments whose body does nothing.
 */
package com.yk.clear.faster.ui.ring

val RefreshAction: () -> Unit = {

}
