/*
 * Defines a message object passed between parts of the app, pairing an integer event code with an
 * optional payload of any type. Senders build a MessageEvent with one of the companion constants,
 * and receivers tell events apart by comparing eventType against those same constants.
 */
package com.galridor.module_base.eventbus

/**
 * The class does not check that eventType matches a known constant, and data is typed Any?, so
 * sender and receiver must agree on the payload's actual type and handle null.
 */
class MessageEvent(
    val eventType: Int,  // 自定义事件类型
    val data: Any?
) {

    /**
     * Each constant must keep a distinct value, since the number alone identifies the event;
     * values run from 1 to 32 with 29 unused.
     */
    companion object {

        const val CLOSE_LOGIN_OR_REGISTER_PAGE = 1

        const val UPDATE_USER_INFO = 2

        const val CLOSE_MAIN_PAGE = 3

        const val SYNC_USER_INFO = 4

        const val UPDATE_USER_INTRODUCTION = 5

        const val TO_PAY = 6

        const val ALIPAY_PAY_SUCCESS = 7

        const val SYNC_SWITCH_CONFIG_INFO = 8

        const val UPDATE_ACCOUNT_INFO = 9

        /**
         * 微信支付成功
         */
        const val WECHAT_PAY_SUCCESS = 10

        /**
         * 删除相册列表中的item
         */
        const val UPDATE_ALBUM_LIST = 11

        /**
         * 删除用户列表中的user
         */
        const val DELETE_USER_FROM_USER_LIST = 12

        /**
         * 刷新用户列表
         */
        const val REFRESH_USER_LIST = 13

        /**
         * 搜索条件改变
         */
        const val SEARCH_CONDITION = 14

        /**
         * 头像未认证
         */
        const val AVATAR_NOT_AUTH = 15

        /**
         * 身份未认证
         */
        const val IDENTITY_NOT_AUTH = 16

        /**
         * 自我介绍未完善
         */
        const val INTRODUCE_NOT_WRITE = 17

        /**
         * 自我介绍审核未通过
         */
        const val INTRODUCE_AUDIT_FAILED = 18

        /**
         * 前往注册
         */
        const val GO_TO_REGISTER = 19

        const val UPDATE_UNREAD_COUNT = 20

        const val CLOSE_SETTING = 21

        /**
         * 自我介绍审核中
         */
        const val INTRODUCE_AUDITING = 22

        const val NETWORK_CHANGED = 23

        const val PAY_OR_COMPLETE_MATERIAL = 24

        const val GET_CURRENT_FRAGMENT = 25

        /**
         * 更新动态list
         */
        const val UPDATE_DYNAMIC_LIST = 26

        /**
         * 更新动态数量
         */
        const val UPDATE_DYNAMIC_NUM = 27

        /**
         * 更新消息数量
         */
        const val UPDATE_MESSAGE_NUM = 28

        const val FINISH_IDENTITY_AUTH = 30

        const val GIVE_GIFT_SUCCESS = 31

        /**
         * 编辑用户信息下一步
         */
        const val EDIT_USER_INFO_NEXT = 32
    }
}
