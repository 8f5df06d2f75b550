/*
 * Builds request bodies for a set of server endpoints and returns each call as an RxJava
 * Observable of the raw response body. The constructor reads the stored auth token once, creates
 * the ApiService against a fixed base URL, loads the common parameters and packs them into an
 * initial body. Most methods write their arguments into the shared parameter map, repack it into
 * body, and pass that body with the token, or an empty string if there is none, to one ApiService
 * method. Login, registration, home list and ID certification work on a copy of the map, so their
 * keys stay out of it. Because the map and body are shared, what a call sends depends on which
 * calls came before it on the same instance.
 */
package com.galridor.module_base.service

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.galridor.module_base.IMRecordEnum
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import io.reactivex.Observable
import java.util.SortedMap
import java.util.TreeMap
import okhttp3.RequestBody
import okhttp3.ResponseBody

class RequestParamsUtil(context: Context) {
    /**
     * Read once at construction, so a token stored after this instance is created is never sent by
     * it.
     */
    val authToken: String? = UserUtil.getAuthToken(context)
    var apiService: ApiService
    /**
     * Holds the last packed parameters. getAllConfig, getLetterUsers, getSpecialColumnData and
     * getQiNiuToken send it without repacking, so they carry whatever the previous call packed;
     * for example, after paperModel(3) a getQiNiuToken call sends pageIndex 3.
     */
    var body: RequestBody
    /**
     * Shared by every call on this instance and never cleared, so keys set by one call stay in the
     * body of every later call. For example, after active() a later searchRecommend() still sends
     * that userId.
     */
    var publicParams: SortedMap<String, Any?>
    /**
     * Serialized with fastjson in sendDynamic and sent as a string value.
     */
    data class VideoParams(var coverUrl: String, var url: String)
    companion object {
        // Kept in the companion object, so changing it changes the page size that every instance's
        // paged calls send.
        var pageSize = 20
    }

    init {
        apiService = Request.Builder()
                .baseUrl("https://api.app.example/")
                .create(ApiService::class.java)
        // The map must be loaded before the next line packs it, because body starts out as the
        // common parameters alone.
        publicParams = ParamsUtil.getPublicParams<Any?>(context)
        body = ParamsUtil.packageParams(publicParams)
    }


    /**
     * 获取全部配置数据
     */
    @get:JvmName("allConfig") val allConfig get() = getAllConfig()

    fun getAllConfig(): Observable<ResponseBody> {
        return apiService.allConfig(authToken?:"", body)
    }


    fun getAuthCode(codeType: Int, phoneNumber: String): Observable<ResponseBody> {
        // These keys go into the shared map, so codeType and phoneNumber are also sent by every
        // later call that repacks it.
        publicParams["codeType"] = codeType
        publicParams["phoneNumber"] = phoneNumber
        body = ParamsUtil.packageParams(publicParams)
        return apiService.getAuthCode(body)
    }
    fun login(loginType: Int, phoneNumber: String, verificationCode: String): Observable<ResponseBody> {
        // Copying into a new TreeMap keeps the keys sorted and leaves publicParams unchanged, so
        // the verification code and phone number never reach later requests. body is not updated
        // either.
        val loginParams = TreeMap(publicParams)
        loginParams["password"] = verificationCode
        loginParams["username"] = phoneNumber
        loginParams["loginType"] = loginType
        return apiService.login(ParamsUtil.packageParams(loginParams))
    }

    fun loginOrRegister(phoneNumber: String, verificationCode: String): Observable<ResponseBody> {
        val loginParams = TreeMap(publicParams)
        loginParams["password"] = verificationCode
        loginParams["username"] = phoneNumber
        // loginType is fixed at 0 here, while login takes it as an argument.
        loginParams["loginType"] = 0
        return apiService.loginOrRegister(ParamsUtil.packageParams(loginParams))
    }

    fun getBanner(type: Int): Observable<ResponseBody> {
        // The type key is also written by active and sendDynamic, so whichever of these calls ran
        // last decides the value that later repacked calls send.
        publicParams["type"] = type
        body = ParamsUtil.packageParams(publicParams)
        return apiService.getBanner(body)
    }
    fun getHomeDataList(pageIndex: Int, params: SortedMap<String, Any>): Observable<ResponseBody> {
        val homeParams = TreeMap(publicParams)
        // Entries from params overwrite common keys of the same name, and the two lines below then
        // overwrite any pageIndex or pageSize in params.
        homeParams.putAll(params)
        homeParams["pageIndex"] = pageIndex
        homeParams["pageSize"] = pageSize
        // Unlike the other copying methods, this one stores the packed copy in body, so calls that
        // send body without repacking also carry these home-list keys.
        body = ParamsUtil.packageParams(homeParams)
        return apiService.getUserList(authToken?:"", body)
    }
    fun active(userID: String, activeValue: Int, type: Int): Observable<ResponseBody> {
        // The userId written here stays in the map until getDynamicList or getUserInfo removes it.
        publicParams["activeValue"] = activeValue
        publicParams["type"] = type
        publicParams["userId"] = userID
        body = ParamsUtil.packageParams(publicParams)
        return apiService.active(authToken?:"", body)
    }
    fun getLetterUsers(): Observable<ResponseBody>  {
        // Falls back to an empty token when none was stored at construction, like the other calls.
        return apiService.getLetterUsers(authToken?:"", body)
    }
    fun addPaperModel(content: String): Observable<ResponseBody>  {
        publicParams["content"] = content
        body = ParamsUtil.packageParams(publicParams)
        return apiService.addPaperModel(authToken?:"", body)
    }
    fun paperModel(pageIndex: Int): Observable<ResponseBody> {
        // pageIndex and pageSize are shared with the other paged calls, so each call overwrites
        // the last page number.
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        body = ParamsUtil.packageParams(publicParams)
        return apiService.paperModel(authToken?:"", body)
    }
    fun oneClickSendPaper(userIds: List<String>): Observable<ResponseBody>  {
        // The list is stored as it is; how it is encoded in the body depends on
        // ParamsUtil.packageParams.
        publicParams["userIds"] = userIds
        body = ParamsUtil.packageParams(publicParams)
        return apiService.oneClickSendPaper(authToken?:"", body)
    }
    fun configPaperModel(modelId: String): Observable<ResponseBody>  {
        publicParams["modelId"] = modelId
        body = ParamsUtil.packageParams(publicParams)
        return apiService.configPaperModel(authToken?:"", body)
    }
    fun getImRecordListInfo(pageIndex: Int, imRecordEnum: Enum<IMRecordEnum>): Observable<ResponseBody>  {
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        body = ParamsUtil.packageParams(publicParams)
        // All calls in this when share the same packed body. Only the endpoint changes with the
        // enum constant.
        return when(imRecordEnum) {
            IMRecordEnum.IM_SEND_LETTER_RECORD -> {
                apiService.getSendLetterRecord(authToken?:"", body)
            }
            IMRecordEnum.IM_RECEIVER_LETTER_RECORD -> {
                apiService.getReceivedLetterRecord(authToken?:"", body)
            }
            IMRecordEnum.IM_LIKE_ME -> {
                apiService.getLikeMeRecord(authToken?:"", body)
            }
            IMRecordEnum.IM_I_LIKE -> {
                apiService.getILikeRecord(authToken?:"", body)
            }
            IMRecordEnum.IM_LOOK_AT_ME -> {
                apiService.getLookedMe(authToken?:"", body)
            }
            IMRecordEnum.IM_TO_INVITE_ME -> {
                apiService.getInvitedMe(authToken?:"", body)
            }
            IMRecordEnum.IM_I_INVITE -> {
                apiService.getIInvited(authToken?:"", body)
            }
            IMRecordEnum.IM_DOWNLOAD_ME_WE_CHAT -> {
                apiService.getDownloadMeWechatRecord(authToken?:"", body)
            }
            IMRecordEnum.IM_I_DOWNLOAD_WE_CHAT -> {
                apiService.getIDownloadWechatRecord(authToken?:"", body)
            }
            else -> {
                apiService.getSendLetterRecord(authToken?:"", body)
            }
        }
    }

    fun getDynamicList(pageIndex: Int, userId: String): Observable<ResponseBody>  {
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        // With an empty userId, any userId left by an earlier call is removed.
        if (userId != "") {
            publicParams["userId"] = userId
        } else {
            publicParams.remove("userId")
        }
        body = ParamsUtil.packageParams(publicParams)
        return apiService.dynamicList(authToken?:"", body)
    }

    fun dynamicReply(params: SortedMap<String, out Any?>): Observable<ResponseBody>  {
        // Every entry of params is merged into the shared map. A key the map already holds is
        // overwritten, and all of them stay for later calls.
        publicParams.putAll(params)
        body = ParamsUtil.packageParams(publicParams)
        return apiService.dynamicReply(authToken?:"", body)
    }

    fun dynamicReplyList(pageIndex: Int, dynamicId: Int): Observable<ResponseBody>  {
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        // dynamicId is shared with dynamicDetailsData and deleteDynamic, so each of these
        // overwrites it.
        publicParams["dynamicId"] = dynamicId
        body = ParamsUtil.packageParams(publicParams)
        return apiService.dynamicReplyList(authToken?:"", body)
    }

    fun dynamicMessageList(pageIndex: Int): Observable<ResponseBody>  {
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        body = ParamsUtil.packageParams(publicParams)
        return apiService.dynamicMessageList(authToken?:"", body)
    }

    fun dynamicDetailsData(dynamicId: Int): Observable<ResponseBody>  {
        publicParams["dynamicId"] = dynamicId
        body = ParamsUtil.packageParams(publicParams)
        return apiService.dynamicDetailsData(authToken?:"", body)
    }

    fun deleteDynamic(dynamicId: Int): Observable<ResponseBody>  {
        publicParams["dynamicId"] = dynamicId
        body = ParamsUtil.packageParams(publicParams)
        return apiService.deleteDynamic(authToken?:"", body)
    }

    fun sendDynamic(content: String, photos: List<String>, type: Int, video: VideoParams?): Observable<ResponseBody>  {
        publicParams["content"] = content
        publicParams["photos"] = photos
        publicParams["type"] = type
        // The video is sent as a JSON string value, not as a nested object. A null video leaves
        // out the key, removing one from an earlier call.
        if (video != null) publicParams["video"] = JSON.toJSONString(video) else publicParams.remove("video")
        body = ParamsUtil.packageParams(publicParams)
        return apiService.sendDynamic(authToken?:"", body)
    }

    fun idAuthentication(certName: String, certNo: String): Observable<ResponseBody>  {
        // The copy keeps the name and certificate number out of the shared map and out of body.
        val certParams = TreeMap(publicParams)
        certParams["certName"] = certName
        certParams["certNo"] = certNo
        return apiService.idAuthentication(authToken?:"", ParamsUtil.packageParams(certParams))
    }

    fun getAuthResult(): Observable<ResponseBody> {
        // Nothing is added here, so the request carries only the keys that earlier calls left in
        // the map.
        body = ParamsUtil.packageParams(publicParams)
        return apiService.idCertificationResult(authToken?:"", body)
    }

    fun getUserInfo(userId: String?): Observable<ResponseBody>  {
        // With a null or empty userId, any userId from an earlier call on this instance is removed.
        if (!TextUtils.isEmpty(userId)) {
            publicParams["userId"] = userId!!
        } else {
            publicParams.remove("userId")
        }
        body = ParamsUtil.packageParams(publicParams)
        return apiService.getUserInfo(authToken?:"", body)
    }

    fun identityAuth(positiveUrl: String, faceUrl: String): Observable<ResponseBody>  {
        // An empty URL leaves the key unchanged rather than removing it, so a URL from an earlier
        // identityAuth call is sent again.
        if (!TextUtils.isEmpty(positiveUrl)) {
            publicParams["positiveUrl"] = positiveUrl
        }
        if (!TextUtils.isEmpty(faceUrl)) {
            publicParams["faceUrl"] = faceUrl
        }
        body = ParamsUtil.packageParams(publicParams)
        return apiService.identityAuth(authToken?:"", body)
    }

    fun updateUserInfo(user: User): Observable<ResponseBody>  {
        publicParams["birthday"] = user.birthday
        publicParams["city"] = user.city
        publicParams["gender"] = user.gender
        publicParams["avatarUrl"] = user.avatarUrl
        // incomeLess is always sent as 0, whatever the User holds.
        publicParams["incomeLess"] = 0
        publicParams["incomeGreater"] = user.incomeGreater
        publicParams["nickname"] = user.nickname
        body = ParamsUtil.packageParams(publicParams)
        return apiService.updateBaseInfo(authToken?:"", body)
    }

    fun updateUserHeadInfo(headPath: String): Observable<ResponseBody>  {
        // This uses the same endpoint as updateUserInfo. Any profile fields an earlier
        // updateUserInfo put in the map are sent again with the new avatar.
        publicParams["avatarUrl"] = headPath
        body = ParamsUtil.packageParams(publicParams)
        return apiService.updateBaseInfo(authToken?:"", body)
    }
    fun updateVideo(video: String): Observable<ResponseBody>  {
        // An empty string keeps any earlier video value in the map, including the JSON string that
        // sendDynamic stores under the same key.
        if (!TextUtils.isEmpty(video)) {
            publicParams["video"] = video
        }
        body = ParamsUtil.packageParams(publicParams)
        return apiService.updateVideo(authToken?:"", body)
    }

    fun getSpecialColumnData(): Observable<ResponseBody>  {
        return apiService.specialColumn(authToken?:"", body)
    }
    fun getQiNiuToken(): Observable<ResponseBody>  {
        return apiService.getQiNiuToken(authToken?:"", body)
    }
    fun updateAlbum(photos: Array<String>): Observable<ResponseBody>  {
        // The array is stored as it is under albumList, and a later call on this instance sends it
        // again.
        publicParams["albumList"] = photos
        body = ParamsUtil.packageParams(publicParams)
        return apiService.updateAlbum(authToken?:"", body)
    }

    fun searchRecommend(): Observable<ResponseBody> {
        body = ParamsUtil.packageParams(publicParams)
        return apiService.recommend(authToken?:"", body)
    }
    fun weChatAuth(certPhotos: Array<String>): Observable<ResponseBody>  {
        // The certPhotos array remains in the shared map after the call.
        publicParams["certPhotos"] = certPhotos
        body = ParamsUtil.packageParams(publicParams)
        return apiService.wechatAuth(authToken?:"", body)
    }
    /**
     * listOfNotNull turns a null photo into an empty array, so weChatAuth(null) sends certPhotos
     * with no entries.
     */
    fun weChatAuth(certPhoto: String?) = weChatAuth(listOfNotNull(certPhoto).toTypedArray())

    fun checkVersion(): Observable<ResponseBody> {
        // This repacks the map first, so it sends the current shared keys and not a body left by a
        // copying call such as getHomeDataList.
        body = ParamsUtil.packageParams(publicParams)
        return apiService.checkVersion(authToken?:"", body)
    }
}
