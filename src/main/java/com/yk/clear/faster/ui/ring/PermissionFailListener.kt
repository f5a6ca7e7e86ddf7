/*
 * Implements CKSSetTingShowDialog.Linstener with an onClick that does nothing.
 */
package com.yk.clear.faster.ui.ring

class PermissionFailListener : CKSSetTingShowDialog.Linstener {

    override fun onClick() {
    }
}
