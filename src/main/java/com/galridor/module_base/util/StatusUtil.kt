/*
 * Maps integer status codes from several verification flows to display labels. It also picks
 * prompt and button text from the current user's identityStatus, which it reads through UserUtil.
 * Each mapper is a single `when` over the code, and the code-to-label functions hold no state.
 */
package com.galridor.module_base.util

import android.content.Context

object StatusUtil {

    /**
     * 身份认证状态
     */
    fun getIdentityAuthStatus(status: Int? = 0): String {
        // The default 0 applies only when the argument is omitted. An explicit null, or an
        // unlisted code such as 4, matches no branch and gets the else label.
        return when (status) {
            -1 -> "无权限"
            0 -> "去认证"
            1 -> "身份已认证"
            2 -> "重新认证"
            3 -> "去认证身份"
            5 -> "审核中"
            else -> "未知状态"
        }
    }

    /**
     * 基础认证状态
     */
    fun getBasicAuthStatusMsg(status: Int? = 0): String {
        // Unlike the other mappers, an unknown or null code falls back to the same text as 0, so
        // this one never returns an unknown-state label.
        return when (status) {
            -1 -> "无权限"
            0 -> "去认证"
            1 -> "已认证"
            2 -> "重新认证"
            5 -> "审核中"
            else -> "去认证"
        }
    }

    /**
     * 身份认证状态 用户详情页面显示
     */
    fun getIdentityStatusForUserDetailInfomation(status: Int? = 0): String {
        return when (status) {
            -1 -> "无权限"
            0 -> "邀请认证"
            1 -> "已认证"
            2 -> "认证失败重新认证"
            5 -> "审核中"
            else -> "未知状态"
        }
    }

    /**
     * 微信状态
     */
    fun getWechatStatus(status: Int? = 0): String {
        return when (status) {
            -1 -> "无权限"
            0 -> "编辑微信"
            1 -> "微信已通过"
            2 -> "认证失败"
            5 -> "审核中"
            else -> "未知状态"
        }
    }

    /**
     * 认证失败提示文字
     */
    fun getIdentityStatusTipsMessage(context: Context): String {
        // If there is no current user, the safe call yields null and the else message is used.
        // Codes 3 and 5 share one message.
        return when (UserUtil.getCurrentUser(context)?.identityStatus) {
            2 -> "基于真诚公平原则，您的身份认证未审核通过，暂时不能查看，建议您立即前往'我的页面'重新提交认证。"
            3, 5 -> "基于真诚公平原则，您还未进行身份认证或正在认证中，请完善或稍等片刻再继续操作。"
            else -> "基于真诚公平原则，您的身份认证未审核通过，暂时不能查看，建议您立即前往我的重新提交认证。"
        }
    }

    /**
     * 认证状态按钮文本
     */
    fun getIdentityStatusBtnText(context: Context): String {
        // The branches use the same grouping as getIdentityStatusTipsMessage (2, then 3 or 5, then
        // the rest), so the button text matches the tip shown for the same status.
        return when (UserUtil.getCurrentUser(context)?.identityStatus) {
            2 -> {//重新认证
                "去了解"
            }
            3, 5 -> {
                "去查看"
            }
            else -> {
                "去认证"
            }
        }
    }

    /**
     * 获取人脸认证状态
     */
    fun getFaceStatusMsg(status: Int? = 0): String {
        // Code 3 is not handled here, so it gets the unknown label, unlike getIdentityAuthStatus.
        return when (status) {
            1 -> "已认证"
            0 -> "上传照片"
            2 -> "认证失败"
            5 -> "审核中"
            else -> "未知状态"
        }
    }

}
