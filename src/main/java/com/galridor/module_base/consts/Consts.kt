/*
 * Holds string constants shared across modules, mostly fixed key names that pair a stored or
 * passed value with a key, such as flags for dialogs not to show again and JSON list strings.
 */
package com.galridor.module_base.consts

object Consts {
    // 输入法高度
    const val INPUT_METHOD_HEIGHT = "inputMethodHeight"
    const val SERVICE_QRCODE = "erweima"
    const val QINIU_TOKEN = "qiniuToken"
    const val IMPORTANT_TIPS = "important_tips"

    const val CURRENT_USER = "currentUser" //当前用戶信息
    const val ONE_CLICK_KEY = "oneClickKey" //一鍵登錄key
    const val DEPOSIT = "deposit"
    const val PRODUCT = "product"
    const val MEMBER_RECHARGE = "memberRecharge"
    const val ACCOUNT_INFO = "accountInfo"
    const val GREET_LIST_STRING = "greetListString" //问候语列表json
    const val GOLD_COIN_LIST_STRING = "goldCoinListString"
    const val VIP_LIST_STRING = "vipListString"
    /**
     * Key strings do not follow one naming style; some use snake case, others camel case, so a key
     * must be copied exactly rather than derived from its constant name.
     */
    const val NOT_SHOW_EIGHTEEN_DIALOG = "not_show_eighteen_dialog"//不展示未滿 18 歲彈窗
    const val NOT_SHOW_NOTIFICATION_DIALOG = "notShowNotificationDialog"
    const val CHOICE_PROP = "choiceProp"
    const val DETAILS_PROP = "detailsProp"
    const val NOT_SHOW_USER_AGREEMENT_DIALOG = "notShowUserAgreementDialog"
    const val NOT_EDIT_INFOMATION_TIPS_DIALOG = "notTipsEditInfomationDialog"
    /**
     * Shares its name with ARouterConstant.SEARCH_CONDITION but is a separate key string, not a
     * route path.
     */
    const val SEARCH_CONDITION = "searchCondition"
    const val APPID = "YOUR_WECHAT_APP_ID"

    const val IS_HIDE_AGREEMENT = "is_hide_agreement"
    const val IS_HIDE_AUTHORITY = "is_hide_authority"
    const val DICT_MARRY_DATE = "dictMarryDate"

    const val SWITCH_CONFIG = "switchConfig" // 开关配置

    const val PRIVACY_POLICY = "privacy_policy" //隐私政策更新

    const val ID_CERTIFICATION_URL = "id_certification_url" //实名认证跳转
}
