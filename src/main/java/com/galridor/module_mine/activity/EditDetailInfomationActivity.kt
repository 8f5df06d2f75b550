/*
 * Lets the signed-in user edit their profile. initView fills each row from the cached user.
 * Tapping a row opens a wheel or cascading picker, and confirming it writes the chosen label into
 * that row's TextView and sets a matching change flag. On submit, commitEditInfomation sends the
 * trimmed nickname plus only the flagged fields, each rebuilt from row text or picker state as a
 * unit-stripped number, a list index, a dictionary value or a region id. The province and city
 * tables are built once in initView and shared by both region pickers. A successful response posts
 * a user-sync event over EventBus and closes the screen.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.ProvinceBean
import com.galridor.module_base.dialog.BothWheelDialog
import com.galridor.module_base.dialog.WheelDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ArraysUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.GetJsonDataUtil
import com.galridor.module_base.util.InputMethodUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.ParseUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_detail_infomation.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

/**
 * Registered with ARouter under the same path string that launch() builds, so the two must change
 * together.
 */
@Route(path = "/module_mine/editDetailInfomation")
class EditDetailInfomationActivity : BaseActivity(), View.OnClickListener {
    /**
     * Label last reported by the height wheel. Commit strips "以上", "以下" and "cm" from it, so
     * "145cm以下" is sent as "145".
     */
    private var mHeight: String? = null
    /**
     * Each change flag is set only by its own dialog's confirm button and is never cleared. A
     * field is therefore sent only after the user confirmed it at least once, and cancelling a
     * dialog leaves its flag as it was.
     */
    private var mCityChange = false
    private var mEduChange = false
    private var mIncomeChange = false
    /**
     * Income labels such as "5k", kept in step with the two income wheels. Commit sends the start
     * as incomeGreater and the end as incomeLess after stripping "k".
     */
    private var mStartIncome: String? = null
    private var mEndIncome: String? = null
    /**
     * Education label from the wheel. Commit converts it to its position in
     * ArraysUtil.getEducationList, and indexOf gives -1 if that list does not hold the same string
     * as R.array.education.
     */
    private var mEdu: String? = null
    internal var mMarryDateChange = false
    private var mMarrySituationChange = false
    private var mChildChange = false
    private var mHometownChange = false
    private var mWeightChange = false
    private var mSmokingChange = false
    private var mDrinkChange = false
    private var mFamilyRankChange = false
    private var mParentChange = false
    private var mAppointmentStyleChange = false
    private var mHeightChange = false

    /**
     * Position in the marry-date dictionary's dataList. Commit reads dictVal at this index, so it
     * must stay within that list; it starts at 0.
     */
    private var selectMarryDateIndex: Int? = 0

    /**
     * Region ids of the city last confirmed in each picker. They are sent as "city" and
     * "hometown".
     */
    private var selectCityId: String? = null
    private var selectHomeCityId: String? = null
    /**
     * These two are vars that the picker callbacks reassign. provinceBeanList2 is the list
     * initCityData fills and never replaces.
     */
    private var provinceBeanList: MutableList<ProvinceBean> = ArrayList()
    private var cityBeanList: MutableList<ProvinceBean.CityBean> = ArrayList()
    private val areaBeanList: MutableList<ProvinceBean.AreaBean> = ArrayList()
    private val provinceBeanList2: MutableList<ProvinceBean> = ArrayList()
    /**
     * Holds one list of city names per kept province, in the same order as provinceBeanList2. The
     * pickers' second level comes from it, so cityBeanList2[3] lists the cities of
     * provinceBeanList2[3].
     */
    private val cityBeanList2: MutableList<List<String>> = ArrayList()
    private val areaBeanList2: MutableList<List<List<String>>> = ArrayList()

    companion object {
        // Navigates by route path through ARouter, so no Context is needed here; it depends on the
        // Route annotation above.
        fun launch() {
            ARouter.getInstance().build("/module_mine/editDetailInfomation").navigation()
        }
    }

    /**
     * BaseActivity inflates this layout, and the synthetic view properties used throughout this
     * class resolve against it.
     */
    override fun initLayout(): Int {
        return R.layout.activity_edit_detail_infomation
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If no user is cached, the rows keep their layout defaults, but the pickers and submit
        // still work.
        val user = UserUtil.getCurrentUser(this)
        user?.let {
            tvAccountId.text = it.memID
            etNickname.setText(it.nickname)
            it.nickname?.let {
                etNickname.setSelection(it.length)
            }
            // 145 and 200 are the open-ended ends of the height wheel, so they get the same
            // "以下"/"以上" labels as its first and last items. For example, 200 shows "200cm以上" and
            // 170 shows "170cm".
            tvHeight.text = if (it.height == 145) {
                "${it.height}cm以下"
            } else if (it.height == 200) {
                "${it.height}cm以上"
            } else {
                "${it.height}cm"
            }
            // Every text row falls back to "未填写" when its server field is null. Commit never reads
            // that text unless a dialog has since replaced it.
            tvAddress.text = it.city ?: "未填写"
            tvEduStatus.text = it.education ?: "未填写"
            tvMarryDate.text = it.exDateOfMarri ?: "未填写"
            // Both income bounds are needed for the range; if either is missing the field falls
            // back to "未填写" like every other field.
            tvIncome.text = if (it.incomeLess != null && it.incomeGreater != null) ParseUtil.parseStringByRange(it.incomeLess!!, it.incomeGreater!!, "k") else "未填写"
            tvMarryStatus.text = it.maritalStatus ?: "未填写"
            tvChildrenCondition.text = it.childrenSituation ?: "未填写"
            tvHometown.text = it.hometown ?: "未填写"
            tvWeight.text = it.widget ?: "未填写"
            tvSmoking.text = it.smokingStatus ?: "未填写"
            tvDrink.text = it.alcoholicStatus ?: "未填写"
            tvFamilyRank.text = it.familyRank ?: "未填写"
            tvParentStatus.text = it.parentSituation ?: "未填写"
            tvAppointmentStyle.text = it.preferenceForDat ?: "未填写"
            llTips.visibility = if (it.detailsProp ?: 0 > 70) View.GONE else View.VISIBLE
        }

        // The title bar's right button is the only path that submits the form.
        titleView.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commitEditInfomation()
            }
        })

        // All fourteen rows share onClick below, which dispatches on view id.
        llHeight.setOnClickListener(this)
        llCity.setOnClickListener(this)
        llEdu.setOnClickListener(this)
        llMarryDate.setOnClickListener(this)
        llIncome.setOnClickListener(this)
        llMarrySituation.setOnClickListener(this)
        llChild.setOnClickListener(this)
        llHometown.setOnClickListener(this)
        llWeight.setOnClickListener(this)
        llSmoking.setOnClickListener(this)
        llDrink.setOnClickListener(this)
        llFamilyRank.setOnClickListener(this)
        llParent.setOnClickListener(this)
        llAppointmentStyle.setOnClickListener(this)

        // Must run before either region picker opens, because both read provinceBeanList2 and
        // cityBeanList2. It parses synchronously during initView.
        initCityData()
    }

    /**
     * Builds the request from the public params, the nickname and each flagged field, then posts
     * it with the stored auth token. The result comes back on the main thread, where it either
     * closes the screen or shows an error.
     */
    private fun commitEditInfomation() {
        val nickname = etNickname.text.toString()
        // trim removes whitespace at both ends, and replace then drops every ASCII space inside,
        // so "  Li Ming " is sent as "LiMing".
        val replaceSpaceNickname = nickname.trim().replace(" ", "")
        // A new ApiService is built on each submit.
        var apiService = Request.Builder()
            .baseUrl("https://api.datingapp.example/")
            .create(ApiService::class.java)
        // The shared public params are the base of the body. The nickname is always added, and
        // each later field only when its flag is set.
        val params = ParamsUtil.getPublicParams(this)
        params.put("nickname", replaceSpaceNickname)
        if (mHeightChange) {
            // Strips the bound words and unit from the wheel label, so "200cm以上" becomes "200" and
            // "170cm" stays "170".
            params.put("height", mHeight?.replace("以上", "")?.replace("以下","")?.replace("cm",""))
        }
        if (mCityChange) {
            params.put("city", selectCityId)
        }
        if (mEduChange) {
            // Education is sent as an index, not as text. For example, the third entry of the list
            // is sent as 2.
            params.put("education", ArraysUtil.getEducationList(this).indexOf(mEdu))
        }
        if (mIncomeChange) {
            // Turns the income labels into bare numbers, so a start of "5k" and an end of "12k"
            // are sent as "5" and "12".
            params.put("incomeGreater", mStartIncome?.replace("以上", "")?.replace("以下","")?.replace("k",""))
            params.put("incomeLess", mEndIncome?.replace("以上", "")?.replace("以下","")?.replace("k",""))
        }
        if (mMarryDateChange) {
            // Sends the dictionary value, not the shown label. If the dictionary or its list is
            // now missing, the safe-call chain puts null.
            params.put("exDateOfMarri", UserUtil.getDictMarryDate(this)?.dataList?.get(selectMarryDateIndex!!)?.dictVal)
        }
        if (mMarrySituationChange) {
            val marryList = ArraysUtil.getMarryList(this)
            // This field and those below are read back from the row text rather than from a stored
            // index. That works because confirm writes options[index] from the same ArraysUtil
            // list, so indexOf finds it at that index.
            params.put("maritalStatus", marryList.indexOf(tvMarryStatus.text.toString()))
        }
        if (mChildChange) {
            val childList = ArraysUtil.getChildList(this)
            params.put("childrenSituation", childList.indexOf(tvChildrenCondition.text.toString()))
        }
        if (mHometownChange) {
            params.put("hometown", selectHomeCityId)
        }
        if (mWeightChange) {
            // Weight follows the same stripping as height, so "40kg以下" is sent as "40" and
            // "80kg以上" as "80".
            params.put("widget", tvWeight.text.toString().replace("以上", "").replace("以下", "").replace("kg", ""))
        }
        if (mSmokingChange) {
            val smokingList = ArraysUtil.getSmokingList(this)
            params.put("smokingStatus", smokingList.indexOf(tvSmoking.text.toString()))
        }
        if (mDrinkChange) {
            val drinkingList = ArraysUtil.getDrinkingList(this)
            params.put("alcoholicStatus", drinkingList.indexOf(tvDrink.text.toString()))
        }
        if (mFamilyRankChange) {
            val familyRankList = ArraysUtil.getFamilyRankList(this)
            params.put("familyRank", familyRankList.indexOf(tvFamilyRank.text.toString()))
        }
        if (mParentChange) {
            val parentSituationList = ArraysUtil.getParentSituationList(this)
            params.put("parentSituation", parentSituationList.indexOf(tvParentStatus.text.toString()))
        }
        if (mAppointmentStyleChange) {
            val datingModeList = ArraysUtil.getDatingModeList(this)
            params.put("preferenceForDat", datingModeList.indexOf(tvAppointmentStyle.text.toString()))
        }
        // Without a token no request is built and no loading dialog appears, so the submit tap has
        // no visible effect.
        val authToken = UserUtil.getAuthToken(this)
        authToken?.let {
            val requestBody = ParamsUtil.packageParams(params)
            // Outside touches cannot dismiss the loading dialog. It closes only in onNext or
            // onError.
            val loadingDialog =
                LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()
            loadingDialog.show()
            // The request runs on the IO scheduler, and callbacks come back on the main thread so
            // that views, toasts and finish() can be used.
            apiService.updateBaseInfo(it, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onNext(t: ResponseBody) {
                        loadingDialog.dismiss()
                        // The body is read as JSON whose "code" decides success and whose
                        // "message" carries the error text.
                        val jsonObject = JSON.parseObject(t.string())
                        val code = jsonObject.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            // Listeners receive SYNC_USER_INFO with a null payload to reload the
                            // user. This screen then closes without touching the cached user
                            // itself.
                            EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                            finish()
                        } else {
                            val message = jsonObject.getString("message")
                            message.toast(this@EditDetailInfomationActivity)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // An HttpException, meaning a non-success HTTP status, shows the raw error
                    // body. Any other throwable is shown as a lost-network hint.
                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        if (e is HttpException) {
                            val string = e.response().errorBody()!!.string()
                            centerShowWithGreyBg(this@EditDetailInfomationActivity, string)
                        } else {
                            centerShowWithGreyBg(this@EditDetailInfomationActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    /**
     * FastClickUtil debounces taps, so a second tap within its window does not stack a second
     * dialog over the first.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llHeight -> {
                if (!FastClickUtil.isFastClick()) {
                    showHeightDialog()
                }
            }
            R.id.llCity -> {
                if (!FastClickUtil.isFastClick()) {
                    showCityDialog()
                }
            }
            R.id.llEdu -> {
                if (!FastClickUtil.isFastClick()) {
                    showEduDialog()
                }
            }
            R.id.llMarryDate -> {
                if (!FastClickUtil.isFastClick()) {
                    showMarryDateDialog()
                }
            }
            R.id.llIncome -> {
                if (!FastClickUtil.isFastClick()) {
                    showIncomeDialog()
                }
            }
            R.id.llMarrySituation -> {
                if (!FastClickUtil.isFastClick()) {
                    showMarrySituationDialog()
                }
            }
            R.id.llChild -> {
                if (!FastClickUtil.isFastClick()) {
                    showChildDialog()
                }
            }
            R.id.llHometown -> {
                if (!FastClickUtil.isFastClick()) {
                    showHomeCityDialog()
                }
            }
            R.id.llWeight -> {
                if (!FastClickUtil.isFastClick()) {
                    showWeightDialog()
                }
            }
            R.id.llSmoking -> {
                if (!FastClickUtil.isFastClick()) {
                    showSmokingDialog()
                }
            }
            R.id.llDrink -> {
                if (!FastClickUtil.isFastClick()) {
                    showDrinkDialog()
                }
            }
            R.id.llFamilyRank -> {
                if (!FastClickUtil.isFastClick()) {
                    showFamilyRankDialog()
                }
            }
            R.id.llParent -> {
                if (!FastClickUtil.isFastClick()) {
                    showParentDialog()
                }
            }
            R.id.llAppointmentStyle -> {
                if (!FastClickUtil.isFastClick()) {
                    showAppointmentStyleDialog()
                }
            }

        }
    }

    /**
     * Builds 56 labels: "145cm以下", then "146cm" to "199cm", then "200cm以上". Index i maps to 145+i
     * cm, so index 25 is "170cm".
     */
    private fun showHeightDialog() {
        val options = ArrayList<String>()
        options.add("145cm以下")
        for (option in 146..199) {
            options.add("${option}cm")
        }
        options.add("200cm以上")
        // mHeight is reset to the first label on each open, and the selection listener then
        // overwrites it. Commit sends mHeight, while the row text comes from getCurrentIndex.
        mHeight = options[0]

        val dialog = WheelDialog().also {
            // The dialog is not cancelable, so back and outside taps do nothing; only the two
            // buttons close it.
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("身高")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mHeightChange = true
                tvHeight.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                    mHeight = item
                }
            }
        }
        dialog.show(supportFragmentManager, "height")
    }

    /**
     * Builds the region tables from province.json, one map keyed by region id. The entry under
     * "100000" (marked provinceList) maps province ids to names, each province id keys its cities,
     * and each city id keys its areas.
     */
    private fun initCityData() {
        val local = GetJsonDataUtil().getJson(this, "province.json")
        val map = JSON.parseObject(local)
        val jsonObject = JSON.parseObject(map.getString("100000")) //provinceList
        // toSortedMap orders entries by id string. This gives a stable picker order and keeps
        // provinceBeanList2[i] aligned with cityBeanList2[i].
        jsonObject.toSortedMap().forEach { (t, u) ->
            val provinceBean = ProvinceBean()
            provinceBean.id = t
            provinceBean.name = u as String
            val jsonObjectCity = JSON.parseObject(map.getString(t))
            // A province without a city entry is skipped in every list, so the province and city
            // lists stay index-aligned.
            jsonObjectCity?.let {
                val cityBeans = ArrayList<ProvinceBean.CityBean>()
                val cityBeans2 = ArrayList<String>()
                val cityBeans3 = ArrayList<List<String>>()
                jsonObjectCity.toSortedMap().forEach { (t, u) ->
                    val cityBean = ProvinceBean.CityBean()
                    cityBean.id = t
                    cityBean.name = u as String
                    val jsonObjectArea = JSON.parseObject(map.getString(t))
                    // A city without an area entry is still added below; it just gets no areaList.
                    jsonObjectArea?.let {
                        val areaBeans = ArrayList<ProvinceBean.AreaBean>()
                        val areaName = ArrayList<String>()
                        jsonObjectArea.toSortedMap().forEach { (t, u) ->
                            val areaBean = ProvinceBean.AreaBean()
                            areaBean.id = t
                            areaBean.name = u as String
                            areaName.add(u)
                            areaBeans.add(areaBean)
                            areaBeanList.add(areaBean)
                        }
                        cityBeans3.add(areaName)
                        cityBean.areaList = areaBeans
                        areaBeanList2.add(cityBeans3)
                    }
                    // City names are added in the same order as cityBeans, so the picker's second
                    // index and cityList point at the same city.
                    cityBeans2.add(u)
                    cityBeans.add(cityBean)
                    cityBeanList.add(cityBean)
                }
                cityBeanList2.add(cityBeans2)
                provinceBean.cityList = cityBeans
                provinceBeanList.add(provinceBean)
                provinceBeanList2.add(provinceBean)
            }
        }
    }

    /**
     * Opens a two-level province and city picker. Confirm stores the chosen city's id for commit
     * and shows the province name joined with the city name.
     */
    private fun showCityDialog() {
        // 城市选择器
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                mCityChange = true
                // cityBeanList is rebound to the cities of the confirmed province, so option2 is
                // resolved against the province shown when the user confirms.
                cityBeanList = provinceBeanList2[options1].cityList!!.toMutableList()
                // option2 is the position on the city wheel, and indexes the freshly rebound list
                // of the confirmed province.
                val cityId = cityBeanList[option2].id!!
                selectCityId = cityId
                // The names are concatenated with no separator, so province "A" and city "B"
                // display as "AB".
                val tx = provinceBeanList[options1].name + cityBeanList[option2].name
                tvAddress.text = tx
            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { i, i2, i3 ->
                val str =
                    "options1: " + i + "\noptions2: " + i2 + "\noptions3: " + i3
                // Runs on every wheel scroll. i is the province position, so cityBeanList always
                // follows the province under the first wheel.
                this@EditDetailInfomationActivity.provinceBeanList = this@EditDetailInfomationActivity.provinceBeanList2
                this@EditDetailInfomationActivity.cityBeanList =
                    this@EditDetailInfomationActivity.provinceBeanList2[i].cityList!!.toMutableList()
            })
            .setSubmitText("确定")//确定按钮文字
            .setCancelText("取消")//取消按钮文字
            .setTitleText("城市选择")
            .setSubCalSize(16)//确定和取消文字大小
            .setTitleSize(16)//标题文字大小
            .setTitleColor(resources.getColor(R.color.white))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.white))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.white))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.black))//标题背景颜色
            .setBgColor(resources.getColor(R.color.white))//滚轮背景颜色
            .setContentTextSize(16)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setCyclic(false, false, false)//循环与否
            .setSelectOptions(0, 0, 0)  //设置默认选中项
            .setLineSpacingMultiplier(2.0f)
            .setOutSideCancelable(true)//点击外部dismiss
            .isDialog(false)
            .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
            .build()

        // The picker shows provinces on the first wheel and cityBeanList2 on the second, by
        // position. The indexes its listeners report therefore map straight into provinceBeanList2
        // and cityBeanList2.
        pvOptions.setPicker(provinceBeanList as List<String>, cityBeanList2)//二级选择器
        pvOptions.show(llCity)
    }

    /**
     * Offers the strings from R.array.education, with mEdu reset to the first one on each open.
     */
    private fun showEduDialog() {
        val list =
            resources.getStringArray(R.array.education)
        val options = list.toMutableList()
        mEdu = options[0]

        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("学历")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mEduChange = true
                // The row shows mEdu as set by the selection listener, which is the same value
                // commit converts to an index.
                tvEduStatus.text = mEdu
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                    mEdu = item
                }
            }
        }
        dialog.show(supportFragmentManager, "edu")
    }

    private fun showHomeCityDialog() {
        // The nickname field may still hold focus, so the keyboard is closed before the picker
        // appears.
        InputMethodUtil.hideKeyboard(etNickname)
        // 城市选择器
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                mHometownChange = true
                // Resolves the city the same way as showCityDialog, but writes selectHomeCityId
                // and tvHometown instead.
                cityBeanList = provinceBeanList2[options1].cityList!!.toMutableList()
                val cityId = cityBeanList[option2].id!!
                selectHomeCityId = cityId
                val tx = provinceBeanList[options1].name + cityBeanList[option2].name
                tvHometown.text = tx
            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { i, i2, i3 ->
                val str =
                    "options1: " + i + "\noptions2: " + i2 + "\noptions3: " + i3
                // Same rebinding as in the city picker. Both pickers share provinceBeanList and
                // cityBeanList, and each confirm rebinds cityBeanList to the confirmed province.
                this@EditDetailInfomationActivity.provinceBeanList = this@EditDetailInfomationActivity.provinceBeanList2
                this@EditDetailInfomationActivity.cityBeanList =
                    this@EditDetailInfomationActivity.provinceBeanList2[i].cityList!!.toMutableList()
            })
            .setSubmitText("确定")//确定按钮文字
            .setCancelText("取消")//取消按钮文字
            .setTitleText("城市选择")
            .setSubCalSize(16)//确定和取消文字大小
            .setTitleSize(16)//标题文字大小
            .setTitleColor(resources.getColor(R.color.white))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.white))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.white))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.black))//标题背景颜色
            .setBgColor(resources.getColor(R.color.white))//滚轮背景颜色
            .setContentTextSize(16)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setCyclic(false, false, false)//循环与否
            .setSelectOptions(0, 0, 0)  //设置默认选中项
            .setLineSpacingMultiplier(2.0f)
            .setOutSideCancelable(true)//点击外部dismiss
            .isDialog(false)
            .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
            .build()
        pvOptions.setPicker(provinceBeanList as List<String>, cityBeanList2)//二级选择器
        pvOptions.show(llCity)
    }

    /**
     * The start wheel offers "2k" to "50k" (49 items), and the end wheel "3k" to "50k" (48), so
     * the end starts one step above the start.
     */
    private fun showIncomeDialog() {
        val options1 = ArrayList<String>()
        val options2 = ArrayList<String>()
        for (option in 2..50) {
            options1.add("${option}k")
            if (option != 2) {
                options2.add("${option}k")
            }
        }
        mStartIncome = options1[0]
        mEndIncome = options2[0]

        val dialog = BothWheelDialog().also {
            it.isCancelable = false
            it.setStartData(options1)
            it.setEndData(options2)
            it.setCancel("取消")
            it.setTitle("月收入")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mIncomeChange = true
                // ParseUtil.parseStringByString turns the two labels into the row's display text.
                tvIncome.text = ParseUtil.parseStringByString(mStartIncome!!, mEndIncome!!)
                it.dismiss()
            }
            it.onItemStartSelectedListener = object : BothWheelDialog.OnItemSelectedListener {
                override fun onItemSelected(startIndex: Int, startItem: String) {
                    var index2 = startIndex
                    // When the start moves, the end list is rebuilt from the next step up. Start
                    // index 4 ("6k") gives "7k" to "50k". At the last index, 48 ("50k"), the index
                    // is not advanced, so the end list is just "50k".
                    if (index2 < options1.size - 1) {
                        index2++
                    }
                    options2.clear()
                    for (index in index2..options1.size - 1) {
                        options2.add(options1[index])
                    }
                    it.setEndData(options2)
                    mStartIncome = startItem
                    // After the list is replaced, the end value is reset to the new list's first
                    // item.
                    mEndIncome = options2[0]
                }
            }
            it.onItemEndSelectedListener = object : BothWheelDialog.OnItemSelectedListener {
                override fun onItemSelected(endIndex: Int, endItem: String) {
                    mEndIncome = endItem
                }
            }
        }
        dialog.show(supportFragmentManager, "income")
    }

    /**
     * Builds the wheel from the dictionary's labels. If no dictionary is stored, tapping the row
     * opens nothing.
     */
    private fun showMarryDateDialog() {
        val dictMarryDate = UserUtil.getDictMarryDate(this)
        dictMarryDate?.let {
            val options = ArrayList<String>()
            // Every dictLabel must be non-null, or building the options throws.
            dictMarryDate.dataList?.forEach { options.add(it.dictLabel!!) }
            val dialog = WheelDialog().also {
                it.isCancelable = false
                it.setData(options)
                it.setCancel("取消")
                it.setTitle("婚姻状况")
                it.setConfirm("确定")
                it.cancelClickListener = View.OnClickListener { _ ->
                    it.dismiss()
                }
                it.confirmClickListener = View.OnClickListener { _ ->
                    mMarryDateChange = true
                    // Only the index is kept; commit converts it to the entry's dictVal.
                    selectMarryDateIndex = it.getCurrentIndex()
                    tvMarryDate.text = options[it.getCurrentIndex()]
                    it.dismiss()
                }
                it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                    override fun onItemSelected(index: Int, item: String) {
                        selectMarryDateIndex = index
                    }
                }
            }
            dialog.show(supportFragmentManager, "marryDate")
        }
    }

    /**
     * Only the row text carries the choice, and commit looks it up again in
     * ArraysUtil.getChildList. Both reads must see the same list.
     */
    private fun showChildDialog() {
        val options = ArraysUtil.getChildList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("子女情况")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mChildChange = true
                tvChildrenCondition.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "child")
    }

    /**
     * Works like the child dialog. Commit sends the position of the row text in
     * ArraysUtil.getMarryList.
     */
    private fun showMarrySituationDialog() {
        val options = ArraysUtil.getMarryList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("婚姻状况")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mMarrySituationChange = true
                tvMarryStatus.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "marry")
    }

    /**
     * Builds 41 labels: "40kg以下", then "41kg" to "79kg", then "80kg以上". Index i maps to 40+i kg.
     */
    private fun showWeightDialog() {
        val options = ArrayList<String>()
        options.add("40kg以下")
        for (option in 41..79) {
            options.add("${option}kg")
        }
        options.add("80kg以上")

        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("体重")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mWeightChange = true
                tvWeight.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "weight")
    }

    /**
     * The chosen label goes into tvSmoking, and commit maps it back to its position in
     * ArraysUtil.getSmokingList.
     */
    private fun showSmokingDialog() {
        val options = ArraysUtil.getSmokingList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("是否吸烟")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mSmokingChange = true
                tvSmoking.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "weight")
    }

    /**
     * The chosen label goes into tvDrink, and commit maps it back to its position in
     * ArraysUtil.getDrinkingList.
     */
    private fun showDrinkDialog() {
        val options = ArraysUtil.getDrinkingList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("是否喝酒")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mDrinkChange = true
                tvDrink.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "drink")
    }

    /**
     * The chosen label goes into tvFamilyRank, and commit maps it back to its position in
     * ArraysUtil.getFamilyRankList.
     */
    private fun showFamilyRankDialog() {
        val options = ArraysUtil.getFamilyRankList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("家庭排行")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mFamilyRankChange = true
                tvFamilyRank.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "familyRank")
    }

    /**
     * The chosen label goes into tvParentStatus, and commit maps it back to its position in
     * ArraysUtil.getParentSituationList.
     */
    private fun showParentDialog() {
        val options = ArraysUtil.getParentSituationList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("父母情况")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mParentChange = true
                tvParentStatus.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "parent")
    }

    /**
     * The chosen label goes into tvAppointmentStyle, and commit maps it back to its position in
     * ArraysUtil.getDatingModeList.
     */
    private fun showAppointmentStyleDialog() {
        val options = ArraysUtil.getDatingModeList(this)
        val dialog = WheelDialog().also {
            it.isCancelable = false
            it.setData(options)
            it.setCancel("取消")
            it.setTitle("约会方式")
            it.setConfirm("确定")
            it.cancelClickListener = View.OnClickListener { _ ->
                it.dismiss()
            }
            it.confirmClickListener = View.OnClickListener { _ ->
                mAppointmentStyleChange = true
                tvAppointmentStyle.text = options[it.getCurrentIndex()]
                it.dismiss()
            }
            it.onItemSelectedListener = object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                }
            }
        }
        dialog.show(supportFragmentManager, "appointmentStyle")
    }
}
