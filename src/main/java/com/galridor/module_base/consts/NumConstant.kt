/*
 * Holds numeric flags, page indexes and activity request codes shared across modules.
 */
package com.galridor.module_base.consts

object NumConstant {
    // 验证码登录或注册标志位
    const val AUTH_CODE_LOGIN_OR_REGISTER = 8

    const val EDIT_USER_INFO_SEX = 0      // 显示选择性別页面
    const val EDIT_USER_INFO_JOB = 1      // 显示选择职业页面
    const val EDIT_USER_INFO_PERSONAL = 2 // 显示填写个人信息页面

    const val MAIN_HOME_PAGE = 0 // 主页
    const val MAIN_DYNAMIC_PAGE = 1 // 动态
    const val MAIN_SPECIAL_COLUMN_PAGE = 2 // 专栏
    const val MAIN_IM_PAGE = 2 // 消息
    const val MAIN_MINE_PAGE = 3 // 我的

    /**
     * The request codes 1998, 1000, 2001 and 2002 all differ, so a result handler can tell the
     * camera, album and recording requests apart by them.
     */
    const val IMAGE_CAMERA_REQUEST_CODE = 1998 //调用相机

    const val VIDEO_ALBUM_REQUEST_CODE = 1000 //选择视频
    const val VIDEO_ALBUM_RESULT_CODE = 1001 //选择视频通知
    const val VIDEO_CAMERA_REQUEST_CODE = 2001 //录制视频
    const val VIDEO_IMAGE_CAMERA_REQUEST_CODE = 2002 //调起相机
}
