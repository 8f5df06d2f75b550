/*
 * Takes the server's configuration JSON and writes its fields into local caches. Plain strings go
 * to CacheUtil and the oneClickKey goes to PhoneCacheUtil. Nested objects are parsed into beans or
 * JSONObjects and stored with CacheUtil.putObject. isAuthority and isAgreement are kept only in
 * memory, so they read 0 until saveAllConfig runs in the current process. Most string keys are
 * written only when present, so an absent key keeps the old cached value. detailsProp and
 * choiceProp are written on every call, as 0 when absent.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.galridor.module_base.bean.DictDate
import com.galridor.module_base.bean.Product

object AllConfigUtil {

    /**
     * 0表示灰度  1表示可点击阅读
     */
    var isAuthority : Int = 0

    /**
     * 1表示签署，0表示未签署
     */
    var isAgreement : Int = 0

    /**
     * A null or empty input returns without touching any cache or flag. Nothing here catches parse
     * errors, so malformed JSON makes the exception reach the caller.
     */
    fun saveAllConfig(context: Context, allConfigData: String) {
        if (TextUtils.isEmpty(allConfigData) || TextUtils.isEmpty(allConfigData)) {
            return
        }

        val dictJo = JSON.parseObject(allConfigData)
        //婚恋恋爱价格
        val dictExDateOfMarri = dictJo.getString("dictExDateOfMarri")
        if (dictExDateOfMarri != null) {
            // Stored under "dictMarryDate", not under the JSON field name.
            val dictdateAll: DictDate? =
                JSON.parseObject(dictExDateOfMarri, DictDate::class.java)
            CacheUtil.putObject(context, "dictMarryDate", dictdateAll)
        }
        //后台打招呼语
        val greetListString = dictJo.getString("greet")
        //3.重要提示信息
        val importantTips = dictJo.getString("important_tips")
        //二维码
        val erweiMaString = dictJo.getString("erweima")
        //2.隐私政策
        val privacyPolicyString = dictJo.getString("privacy_policy")
        val oneClickKeyString = dictJo.getString("oneClickKey")
        //详情度
        val detailsProp = dictJo.getIntValue("detailsProp")
        //选项偏好度
        val choiceProp = dictJo.getIntValue("choiceProp")
        // 省份证认证的链接
        val idCertificationUrl = dictJo.getString("IDCertificationUrl")
        // 实名认证的权限
        isAuthority = dictJo.getIntValue("isAuthority")
        // 实名认证的协议
        isAgreement = dictJo.getIntValue("isAgreement")
        if (idCertificationUrl != null) {
            CacheUtil.putString(context, "id_certification_url", idCertificationUrl)
        }
        if (greetListString != null) {
            //greet
            CacheUtil.putString(context, "greetListString", greetListString)
        }
        if (importantTips != null) {
            //保证重要提示语
            CacheUtil.putString(context, "important_tips", importantTips)
        }
        if (erweiMaString != null) {
            //二维码参数
            CacheUtil.putString(context, "erweima", erweiMaString)
        }
        if (privacyPolicyString != null) {
            //隐私政策
            CacheUtil.putString(context, "privacy_policy", privacyPolicyString)
        }
        if (oneClickKeyString != null) {
            // Goes to PhoneCacheUtil, not CacheUtil, so clearing CacheUtil does not remove it.
            PhoneCacheUtil.putString(context, "oneClickKey", oneClickKeyString)
        }
        // Written even when absent, so a config without these keys stores 0 over earlier values.
        CacheUtil.putInt(context, "detailsProp", detailsProp)
        CacheUtil.putInt(context, "choiceProp", choiceProp)

        val memberRechargeString = dictJo.getString("memberRecharge")
        if (memberRechargeString != null) {
            // getString returns the nested object as JSON text, which is then parsed again to read
            // its members.
            val rechargeJo: JSONObject = JSON.parseObject(memberRechargeString)
            val addedString = rechargeJo.getString("added")
            if (addedString != null) {
                val product: Product = JSON.parseObject(addedString, Product::class.java)
                CacheUtil.putObject(context, "product", product)
            }
            val vipListString = rechargeJo.getString("goldCoinProductList")
            if (vipListString != null) {
                //金币列表
                CacheUtil.putString(context, "goldCoinListString", vipListString)
            }
            val depositString = rechargeJo.getString("deposit")
            if (depositString != null) {
                val depositJo: JSONObject = JSON.parseObject(depositString)
                // The deposit object is kept as a generic JSONObject, with no bean class, and
                // putObject turns it back into JSON text.
                CacheUtil.putObject(context, "deposit", depositJo)
            }
            val vipListString1 = rechargeJo.getString("vipProductList")
            if (vipListString1 != null) {
                //vip列表
                CacheUtil.putString(context, "vipListString", vipListString1)
            }
        }
    }
}
