// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent / TDAccount): records nothing.
package com.tendcloud.tenddata

object TCAgent {
    @JvmStatic
    fun onLogin(profileId: Any?, type: TDAccount.AccountType?, name: Any?) {}
}

class TDAccount {
    enum class AccountType { ANONYMOUS, REGISTERED }
}
