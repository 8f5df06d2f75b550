/*
 * Declares the app's HTTP API as a Retrofit interface: each method is a POST to the path in its
 * annotation, sends a caller-built RequestBody as is, and returns an RxJava 2 Observable of the
 * raw ResponseBody, which the caller must parse itself. Retrofit builds the request only when the
 * Observable is subscribed, and these return types need an RxJava 2 call adapter registered on the
 * Retrofit instance. Most methods also take an Authorization value that Retrofit sends unchanged
 * as that header, so the caller supplies the current token on every call. The methods without that
 * parameter are initUser, oauth, refreshToken, register, login, loginOrRegister, getAuthCode and
 * getBanner. Paths that start with a slash resolve against the host root. The two paper-model
 * paths (addPaperModel and paperModel) have no leading slash, so they resolve against the base
 * URL's path.
 */
package com.galridor.module_base.service

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Every endpoint answers as an untyped ResponseBody, so adding a method here needs no converter
 * change. The caller must decode the JSON and close the body. A method that needs a signed-in user
 * takes the token as its first parameter, so a new token takes effect on the next call, with
 * nothing cached in this interface.
 */
interface ApiService {
    //用户服务
    @POST("/member/init")
    fun initUser(@Body requestBody: RequestBody): Observable<ResponseBody>

    /**
     * oauth sends no Authorization header, so the client needs no token to call it. Its request
     * body format is set entirely by whoever builds the RequestBody.
     */
    @POST("/member/oneClickLogin")
    fun oauth(@Body requestBody: RequestBody): Observable<ResponseBody>

    //刷新id-token
    @POST("/member/token/refresh")
    fun refreshToken(@Body requestBody: RequestBody): Observable<ResponseBody>

    //用户注册
    @POST("/member/register")
    fun register(@Body requestBody: RequestBody): Observable<ResponseBody>

    //用户登录
    @POST("/member/login")
    fun login(@Body requestBody: RequestBody): Observable<ResponseBody>

    /**
     * This is the last call in the group of six that starts with initUser, none of which take a
     * header. refreshToken is in this group too, so the client can ask for a new token without
     * sending the old one as a header.
     */
    @POST("/member/loginOrRegister")
    fun loginOrRegister(@Body requestBody: RequestBody): Observable<ResponseBody>

    //配置服务
    @POST("/member/allConfig")
    fun allConfig(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //防伪查询
    @POST("/member/info/active")
    fun active(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //新增纸模
    @POST("member/info/addPaperModel")
    fun addPaperModel(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //意见建议
    @POST("/member/uinfo/addSuggest")
    fun addSuggest(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //车辆认证
    @POST("/member/uinfo/updateCar")
    fun carAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //检查是否有更新
    @POST("/member/checkVersion")
    fun checkVersion(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //点击上传完善信息信息
    @POST("/member/clickCompleteInfo")
    fun clickCompleteInfo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //配置纸模
    @POST("/member/info/configPaperModel")
    fun configPaperModel(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //学历认证
    @POST("/member/uinfo/updateEducation")
    fun eduAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取账户信息
    @POST("/member/account/info")
    fun getAccountInfo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取支付宝服务器端订单信息
    @POST("/member/order/dounified")
    fun getPayOrder(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取验证码
    @POST("/member/getAuthCode")
    fun getAuthCode(@Body requestBody: RequestBody): Observable<ResponseBody>

    //轮播图接口
    @POST("/member/banner")
    fun getBanner(@Body requestBody: RequestBody): Observable<ResponseBody>

    //获取我的黑名单
    @POST("/member/account/blacklist")
    fun getBlackList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //韦小宝申请下载我的微信
    @POST("/member/msg/wxMe")
    fun getDownloadMeWechatRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取礼物列表
    @POST("/member/info/gifts")
    fun getGiftList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //已赠送礼物
    @POST("/member/uinfo/giveGifts")
    fun getGivedGiftList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //金币记录
    @POST("/member/account/goldcoinHistory")
    fun getGoldCoinRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //申请下载好友微信
    @POST("/member/msg/meWx")
    fun getIDownloadWechatRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //我约谁
    @POST("/member/msg/meInvite")
    fun getIInvited(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //我喜欢的
    @POST("/member/msg/meHeart")
    fun getILikeRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //邀请韦小宝下载微信
    @POST("/member/msg/inviteMe")
    fun getInvitedMe(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //查看纸信详情
    @POST("/member/msg/queryPaper")
    fun getLetterDetail(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //纸信列表
    @POST("/member/main/paper")
    fun getLetterUsers(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //喜欢我的
    @POST("/member/msg/heartMe")
    fun getLikeMeRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //看过我的
    @POST("/member/msg/lookMe")
    fun getLookedMe(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取消息通知设置
    @POST("/member/uinfo/getMsgConfig")
    fun getMessageNotificationConfig(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取未读通知数量
    @POST("/member/msg/info")
    fun getNewsAllCount(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取七牛token
    @POST("/member/sdk/qiniu")
    fun getQiNiuToken(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //我收到的礼物
    @POST("/member/uinfo/receivedGifts")
    fun getReceivedGiftList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //已收到纸信
    @POST("/member/msg/receivedPaper")
    fun getReceivedLetterRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //充值记录
    @POST("/member/account/rechargeHistory")
    fun getRechargeRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //已向好友发送纸信
    @POST("/member/msg/givePaper")
    fun getSendLetterRecord(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //用户个人信息
    @POST("/member/uinfo/getUinfo")
    fun getUserInfo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取用户列表(搜索)
    @POST("/member/main/page")
    fun getUserList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //赠送礼物
    @POST("/member/info/giveGift")
    fun giveGift(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //房产认证
    @POST("/member/uinfo/updateHouse")
    fun houseAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //实人认证
    @POST("/member/sdk/IDCertification")
    fun idAuthentication(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取实人认证结果
    @POST("/member/sdk/IDCertificationResult")
    fun idCertificationResult(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //身份证认证
    @POST("/member/uinfo/updateIdcard")
    fun identityAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //职业认证
    @POST("/member/uinfo/updateOccupation")
    fun jobAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //退出登录
    @POST("/member/logout")
    fun logout(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //注销账号
    @POST("/member/accountOff")
    fun logoff(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //一键发信
    @POST("/member/info/oneClickSendPaper")
    fun oneClickSendPaper(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //获取纸模
    @POST("member/info/paperModel")
    fun paperModel(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //推荐列表(进入首页)
    @POST("/member/main/recommend")
    fun recommend(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //举报
    @POST("/member/info/tipOffs")
    fun report(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //删除相册
    @POST("/member/uinfo/delAlbum")
    fun deleteAlbum(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //清除未读消息标识
    @POST("/member/msg/removeMsgActive")
    fun removeMsgActive(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //忘记密码(修改密码)
    @POST("/member/updatePassword")
    fun updatePassword(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //修改相册
    @POST("/member/uinfo/updateAlbum")
    fun updateAlbum(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //更新视频
    @POST("/member/uinfo/updateVideo")
    fun updateVideo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //用户信息修改
    @POST("/member/uinfo/updateBaseInfo")
    fun updateBaseInfo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //更新自我介绍
    @POST("/member/uinfo/updateIntroduce")
    fun updateIntroduce(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //配置择友要求
    @POST("/member/uinfo/updateMateSelection")
    fun updateMateSelection(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //配置微信号
    @POST("/member/uinfo/wxConfig")
    fun updateWechatConfig(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //绑定微信
    @POST("/member/uinfo/updateWebchat")
    fun wechatAuth(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //动态列表
    @POST("/member/dynamic/page")
    fun dynamicList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //动态点赞、评论、分享消息列表
    @POST("/member/dynamic/msg")
    fun dynamicMessageList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //动态评论
    @POST("/member/dynamic/reply")
    fun dynamicReply(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //评论列表
    @POST("/member/dynamic/replyList")
    fun dynamicReplyList(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //删除动态
    @POST("/member/dynamic/delDynamic")
    fun deleteDynamic(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //动态详情
    @POST("/member/dynamic/details")
    fun dynamicDetailsData(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //设置消息通知设置
    @POST("/member/uinfo/msgConfig")
    fun setMessageNotificationConfig(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //特别栏目
    @POST("/member/spcolumn/list")
    fun specialColumn(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //发布动态
    @POST("/member/dynamic/release")
    fun sendDynamic(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //发送纸信
    @POST("/member/info/sendPaper")
    fun sendLetter(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

    //发送IM消息
    @POST("/member/msg/send")
    fun sendMsg(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseBody>

}
