/*
 * Collects ARouter path strings, one per screen, that callers pass to
 * ARouter.getInstance().build(...) to open that screen; each target screen has to be registered
 * under exactly the same string. ARouter takes the first path segment as the route group, so these
 * paths fall into the groups app, module_home, module_login, module_mine, module_chat,
 * module_media and module_search. Every value here is distinct, so no two names point at the same
 * path.
 */
package com.galridor.module_base.consts

object ARouterConstant {
    const val MAIN = "/app/main"
    const val WEBVIEW = "/app/activity_webview"
    const val PERSONAL_DETAIL = "/module_home/personal_detail"
    const val GIVE_GIFTS = "/module_home/giveGifts"
    const val AUTH_CODE_LOGIN = "/app/authCodeLogin"
    const val ONE_CLICK_LOGIN = "/app/oneClickLogin"
    const val PASSWORD_LOGIN = "/app/passwordLogin"
    const val REAL_NAME_AUTH = "/app/realNameAuth"
    const val REGISTER = "/app/register"
    const val EDIT_USER_INFO = "/app/editUserInfo"
    /**
     * EDIT_BASIC_INFOMATION lives in the app group, while EDIT_INFOMATION and
     * EDIT_DETAIL_INFOMATION are in module_mine; the group a path names has to match where that
     * screen is registered.
     */
    const val EDIT_BASIC_INFOMATION = "/app/editBasicInfomation"
    const val IDENTITY_AUTH = "/app/identityAuth"
    const val LOGIN_OR_STROLL_AROUND = "/app/loginOrStrollAround"
    const val COMMIT_AUTH_APPLICATION = "/app/commitAuthApplication"
    const val FORGET_PASSWORD = "/app/forgetPassword"
    /**
     * Distinct from AUTH_CODE_LOGIN: this path is in the module_login group, that one in app.
     */
    const val LOGIN_CODE = "/module_login/codeLogin"
    const val SET_PASSWORD = "/module_mine/setPassword"
    const val MODIFY_PASSWORD = "/module_mine/modifyPassword"
    const val TRANSACTION_RECORD = "/module_mine/transactionRecord"
    const val MY_ACCOUNT = "/module_mine/myAccount"
    const val USER_DETAIL = "/module_home/userDetail"
    const val INCREMENT_SERVICE = "/module_mine/incrementService"
    const val OPEN_VIP = "/module_mine/openVip"
    const val WEBSITE = "/module_mine/website"
    const val SAY_HELLO = "/module_mine/sayHello"
    const val BLACKLIST = "/module_mine/blacklist"
    const val REPORT = "/module_mine/report"
    const val LOGOUT = "/module_mine/logout"
    const val FEEDBACK = "/module_mine/feedback"
    const val EDIT_INFOMATION = "/module_mine/editInfomation"
    const val SELF_INTRODUCTION = "/module_mine/selfIntroduction"
    const val SEX_SELECTION = "/app/sexSelection"
    const val SETTING = "/module_mine/setting"
    const val ABOUT_US = "/module_mine/aboutUs"
    const val MESSAGE_NOTIFICATION = "/module_mine/messageNotification"
    const val EDIT_SPOUSE_SELECTION_STANDARD = "/module_mine/editSpouseSelectionStandard"
    const val EDIT_DETAIL_INFOMATION = "/module_mine/editDetailInfomation"
    const val GET_GOLD_COIN = "/module_mine/getGoldCoin"
    const val SET_LETTERS_SAMPLE = "/module_mine/setLettersSample"
    const val MY_GIFT = "/module_mine/myGift"
    const val ADDED_WECHAT_RECORD = "/module_chat/addedWechatRecord"
    const val INVITED_RECORD = "/module_chat/invitedRecord"
    const val LIKE_RECORD = "/module_chat/likeRecord"
    const val CHECK_DETAIL_INFOMATION = "/module_mine/checkDetailInfomation"
    const val PREVIEW_IMAGE = "/module_mine/previewImage"
    const val ALBUM_LIST = "/module_mine/albumList"
    const val CHECK_SPOUSE_SELECTION_STANDARD = "/module_mine/checkSpouseSelectionStandard"
    const val P2P_SESSION = "/module_chat/p2pSession"
    const val READ_ME = "/module_chat/readMe"
    const val DOWNLOAD_WECHAT = "/module_home/downloadWechat"
    /**
     * Separate from PREVIEW_IMAGE, which is in the module_mine group; the two preview paths are
     * not interchangeable.
     */
    const val CHAT_PREVIEW_IMAGE = "/module_chat/chatPreviewImage"
    const val WECHAT_AUTH = "/module_mine/wechatAuth"
    const val WECHAT_SETTING = "/module_mine/wechatSetting"
    const val PASS_LETTER = "/module_mine/passLetter"
    const val LETTER_RECORD = "/module_mine/letterRecord"
    const val LETTER_DETAIL = "/module_mine/letterDetail"
    /**
     * Deeper paths still use only their first segment, module_media, as the group; the remaining
     * segments are part of the key and must match the registration exactly.
     */
    const val VIDEO_DATA = "/module_media/video/selector/video_data"
    const val VIDEO_PREVIEW = "/module_media/video/video_preview"
    const val CAMERA_ACTIVITY = "/module_media/camera/camera_activity"
    /**
     * Opened by AvatarAuditNotPassDialog when the user chooses to add a head photo.
     */
    const val EDIT_HEAD_PIC_INFO = "/module_mine/editHeadPicInfo"
    const val AUTH_APPLY = "/module_mine/authApply"
    const val HOUSE_AUTH = "/module_mine/houseAuth"
    const val JOB_AUTH = "/module_mine/jobAuth"
    const val EDU_AUTH = "/module_mine/eduAuth"
    const val CAR_AUTH = "/module_mine/carAuth"
    /**
     * The dynamic screens sit in the module_search group rather than a group of their own, so they
     * are loaded together with the search screens.
     */
    const val DYNAMIC_SEND = "/module_search/dynamic_send"
    const val DYNAMIC_MESSAGE = "/module_search/dynamic_message"
    const val DYNAMIC_DETAILS = "/module_search/dynamic_details"
    const val MY_DYNAMIC_LIST = "/module_search/my_dynamic_list"
    const val SEARCH_CONDITION = "/module_search/searchCondition"
    const val SEARCH_USER = "/module_search/searchUser"
}
