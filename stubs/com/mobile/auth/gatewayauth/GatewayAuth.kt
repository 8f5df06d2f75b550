// Stand-in for Aliyun number auth (com.mobile.auth.gatewayauth), a sign-in service we don't rebuild:
// the one-click environment is never available here, and every token request answers failure
// through the listener the app registered, so the app takes its own SMS-code login.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

interface TokenResultListener {
    fun onTokenSuccess(ret: String?)
    fun onTokenFailed(ret: String?)
}

interface PreLoginResultListener {
    fun onTokenSuccess(vendor: String?)
    fun onTokenFailed(vendor: String?, ret: String?)
}

fun interface AuthUIControlClickListener {
    fun onClick(code: String?, context: Context?, jsonObj: String?)
}

interface CustomInterface {
    fun onClick(context: Context?)
}

/** Settings of the one-click login page (kept, never shown here). */
class AuthUIConfig private constructor(val values: Map<String, Any?>) {
    class Builder {
        private val values = HashMap<String, Any?>()
        fun setPrivacyTextSize(value: Int) = apply { values["PrivacyTextSize"] = value }
        fun setCheckBoxWidth(value: Int) = apply { values["CheckBoxWidth"] = value }
        fun setCheckBoxHeight(value: Int) = apply { values["CheckBoxHeight"] = value }
        fun setStatusBarColor(value: Int) = apply { values["StatusBarColor"] = value }
        fun setStatusBarUIFlag(value: Int) = apply { values["StatusBarUIFlag"] = value }
        fun setNavColor(value: Int) = apply { values["NavColor"] = value }
        fun setLogoWidth(value: Int) = apply { values["LogoWidth"] = value }
        fun setLogoHeight(value: Int) = apply { values["LogoHeight"] = value }
        fun setLogoOffsetY(value: Int) = apply { values["LogoOffsetY"] = value }
        fun setLogBtnTextSize(value: Int) = apply { values["LogBtnTextSize"] = value }
        fun setLogBtnTextColor(value: Int) = apply { values["LogBtnTextColor"] = value }
        fun setLogBtnOffsetY(value: Int) = apply { values["LogBtnOffsetY"] = value }
        fun setSwitchAccTextSize(value: Int) = apply { values["SwitchAccTextSize"] = value }
        fun setSwitchAccTextColor(value: Int) = apply { values["SwitchAccTextColor"] = value }
        fun setSwitchOffsetY(value: Int) = apply { values["SwitchOffsetY"] = value }
        fun setNumberSize(value: Int) = apply { values["NumberSize"] = value }
        fun setNumberColor(value: Int) = apply { values["NumberColor"] = value }
        fun setNumFieldOffsetY(value: Int) = apply { values["NumFieldOffsetY"] = value }
        fun setSloganOffsetY(value: Int) = apply { values["SloganOffsetY"] = value }
        fun setSloganTextColor(value: Int) = apply { values["SloganTextColor"] = value }
        fun setSloganTextSize(value: Int) = apply { values["SloganTextSize"] = value }
        fun setWebViewStatusBarColor(value: Int) = apply { values["WebViewStatusBarColor"] = value }
        fun setWebNavColor(value: Int) = apply { values["WebNavColor"] = value }
        fun setScreenOrientation(value: Int) = apply { values["ScreenOrientation"] = value }
        fun setCheckedImgPath(value: String?) = apply { values["CheckedImgPath"] = value }
        fun setUncheckedImgPath(value: String?) = apply { values["UncheckedImgPath"] = value }
        fun setLogoImgPath(value: String?) = apply { values["LogoImgPath"] = value }
        fun setNavReturnImgPath(value: String?) = apply { values["NavReturnImgPath"] = value }
        fun setNavText(value: String?) = apply { values["NavText"] = value }
        fun setVendorPrivacyPrefix(value: String?) = apply { values["VendorPrivacyPrefix"] = value }
        fun setVendorPrivacySuffix(value: String?) = apply { values["VendorPrivacySuffix"] = value }
        fun setLogBtnBackgroundPath(value: String?) = apply { values["LogBtnBackgroundPath"] = value }
        fun setSwitchAccText(value: String?) = apply { values["SwitchAccText"] = value }
        fun setSloganText(value: String?) = apply { values["SloganText"] = value }
        fun setPageBackgroundPath(value: String?) = apply { values["PageBackgroundPath"] = value }
        fun setPrivacyState(value: Boolean) = apply { values["PrivacyState"] = value }
        fun setCheckboxHidden(value: Boolean) = apply { values["CheckboxHidden"] = value }
        fun setLightColor(value: Boolean) = apply { values["LightColor"] = value }
        fun setNavHidden(value: Boolean) = apply { values["NavHidden"] = value }
        fun setAppPrivacyOne(first: String?, second: String?) = apply { values["AppPrivacyOne"] = listOf(first, second) }
        fun setAppPrivacyTwo(first: String?, second: String?) = apply { values["AppPrivacyTwo"] = listOf(first, second) }
        fun setAuthPageActIn(first: String?, second: String?) = apply { values["AuthPageActIn"] = listOf(first, second) }
        fun setAuthPageActOut(first: String?, second: String?) = apply { values["AuthPageActOut"] = listOf(first, second) }
        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int) = apply { values["AppPrivacyColor"] = listOf(baseColor, protocolColor) }
        fun create() = AuthUIConfig(values)
    }
}

/** A custom view added to the one-click login page (kept, never shown here). */
class AuthRegisterViewConfig private constructor(val view: View?, val rootViewId: Int, val customInterface: CustomInterface?) {
    class Builder {
        private var view: View? = null
        private var rootViewId = 0
        private var customInterface: CustomInterface? = null
        fun setView(view: View?) = apply { this.view = view }
        fun setRootViewId(rootViewId: Int) = apply { this.rootViewId = rootViewId }
        fun setCustomInterface(customInterface: CustomInterface?) = apply { this.customInterface = customInterface }
        fun build() = AuthRegisterViewConfig(view, rootViewId, customInterface)
    }
}

class PhoneNumberAuthHelper private constructor(private var listener: TokenResultListener?) {
    companion object {
        /** Answer code: the device's network can't do one-click login. */
        const val CODE_ENV_UNAVAILABLE = "600008"

        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?) = PhoneNumberAuthHelper(listener)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var uiConfig: AuthUIConfig? = null
    private val viewConfigs = HashMap<String, AuthRegisterViewConfig?>()
    private var clickListener: AuthUIControlClickListener? = null
    private val failure = "{\"code\":\"$CODE_ENV_UNAVAILABLE\",\"msg\":\"移动网络未开启或不支持一键登录\"}"

    /**
     * The key is ignored and nothing is checked, so any value, null included, is accepted.
     */
    fun setAuthSDKInfo(secretInfo: String?) {}
    fun setAuthListener(listener: TokenResultListener?) { this.listener = listener }
    /**
     * This is stored only; no login page is ever shown, so this listener is never called.
     */
    fun setUIClickListener(listener: AuthUIControlClickListener?) { clickListener = listener }
    fun setAuthUIConfig(config: AuthUIConfig?) { uiConfig = config }
    /**
     * Configs are kept by name, with a later one under the same name replacing the earlier, but
     * none is ever drawn.
     */
    fun addAuthRegistViewConfig(name: String, config: AuthRegisterViewConfig?) { viewConfigs[name] = config }
    fun removeAuthRegisterViewConfig() { viewConfigs.clear() }
    fun removeAuthRegisterXmlConfig() {}

    /** One-click login needs the carrier's mobile network; never available here. */
    fun checkEnvAvailable(): Boolean = false

    fun accelerateLoginPage(timeout: Int, listener: PreLoginResultListener?) {
        // The timeout is ignored, and on the next main-loop turn this always fails with an empty
        // vendor and the fixed failure JSON.
        handler.post { listener?.onTokenFailed("", failure) }
    }

    fun getLoginToken(context: Context, timeout: Int) {
        // No page opens and the context and timeout are ignored; the failure goes to whichever
        // listener is set when the posted call runs, so a listener set through setAuthListener
        // just after this call still gets it.
        handler.post { listener?.onTokenFailed(failure) }
    }

    /**
     * These two do nothing, as no page or loading view is ever shown here.
     */
    fun hideLoginLoading() {}
    fun quitLoginPage() {}
}
