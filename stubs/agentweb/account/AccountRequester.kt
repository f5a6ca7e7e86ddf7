// Stand-in for the account SDK that hands out the ring service's app key (not served): the key is
// made on this machine from the app source.
package agentweb.account

interface AccountCallback {
    fun onAppKeyPrimary(s: String?)
}

object AccountRequester {

    fun fetchAccountConfig(appSource: String, flag: Boolean, callback: AccountCallback) {
        callback.onAppKeyPrimary("ak_$appSource")
    }
}
