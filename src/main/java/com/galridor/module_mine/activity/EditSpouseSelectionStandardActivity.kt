package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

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
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.GetJsonDataUtil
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

import kotlinx.android.synthetic.main.activity_edit_spouse_selection_standard.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import java.util.SortedMap
import com.galridor.module_base.code.ErrorCode

/**
 * Implements View.OnClickListener itself, so the eight row containers share the one onClick
 * dispatcher below.
 */
class EditSpouseSelectionStandardActivity : BaseActivity(), View.OnClickListener {

    /**
     * Supplies the layout to BaseActivity; the synthetic view properties used below, such as
     * titleView, tvMateAge and llCity, all come from this layout.
     */
    override fun initLayout(): Int {
        return R.layout.activity_edit_spouse_selection_standard
    }

    /**
     * Each flag is set to true only in its dialog's confirm handler and is never reset here. save
     * sends only the fields whose flag is set, and refuses to send anything while all eight are
     * false.
     */
    private var mAgeChange = false
    private var mHeightChange = false
    private var mCityChange = false
    private var mEduChange = false
    private var mIncomeChange = false
    private var mMarryChange = false
    private var mChildChange = false
    private var mCarChange = false

    /**
     * Sets up the title's right button to call save, fills every row label from the stored user,
     * and wires the row clicks.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val user = UserUtil.getCurrentUser(this)
        titleView.rightClickListener = View.OnClickListener {
            save()
        }
        // If there is no stored user, the labels keep whatever text the layout gives them.
        user?.let {
            // Age and height are shown only when both bounds are present. One missing bound
            // counts as unfilled.
            tvMateAge.text = if (it.choAgeLess == null || it.choAgeGreater == null) "未填写" else ParseUtil.parseStringByRange(it.choAgeLess!!, it.choAgeGreater!!, "岁")
            tvHeight.text = if (it.choHeightLess == null || it.choHeightGreater == null) "未填写" else ParseUtil.parseStringByRange(it.choHeightLess!!, it.choHeightGreater!!, "cm")
            // City, marital, children and car/house rows show the stored text as is, and fall back
            // to "未填写" when it is null or empty.
            tvCity.text = if (TextUtils.isEmpty(it.choCity)) "未填写" else it.choCity.toString()
            tvMateEdu.text = if (it.choEducationGreater == null || it.choEducationLess == null) "未填写" else ParseUtil.parseStringByString(it.choEducationLess!!, it.choEducationGreater!!)
            // Unlike the other ranged rows, income shows an empty label, not "未填写", when either
            // bound is missing.
            tvIncome.text = if (it.choIncomeGreater == null || it.choIncomeLess == null) "" else ParseUtil.parseStringByRange(it.choIncomeLess!!, it.choIncomeGreater!!, "k")
            tvMarryStatus.text = if (TextUtils.isEmpty(it.choMaritalStatus)) "未填写" else it.choMaritalStatus.toString()
            tvChildrenCondition.text = if (TextUtils.isEmpty(it.choChildrenSituation)) "未填写" else it.choChildrenSituation.toString()
            tvCarStatus.text = if (TextUtils.isEmpty(it.choBuyCarhouseStatus)) "未填写" else it.choBuyCarhouseStatus.toString()

            llTips.visibility = if (it.choiceProp ?: 0 > 20) View.GONE else View.VISIBLE
        }

        // All eight rows route to onClick, which picks the dialog by view id.
        llMateAge.setOnClickListener(this)
        llHeight.setOnClickListener(this)
        llCity.setOnClickListener(this)
        llEdu.setOnClickListener(this)
        llIncome.setOnClickListener(this)
        llMarry.setOnClickListener(this)
        llChild.setOnClickListener(this)
        llHouse.setOnClickListener(this)

        // Runs once per activity, synchronously inside initView, so the province and city lists
        // are filled before the city picker can be opened.
        initCityData()

    }

    /**
     * Builds a parameter map from the change flags and the values chosen in the dialogs, then
     * posts it with a loading dialog shown until a response or an error arrives.
     */
    private fun save(){
        // Nothing is sent until at least one dialog has been confirmed; otherwise the user is told
        // to fill in the information first.
        if(!mAgeChange && !mHeightChange && !mCityChange && !mEduChange && !mIncomeChange && !mMarryChange && !mChildChange && !mCarChange){
            centerShowWithGreyBg(this,"请先完善信息")
            return
        }

        // With no auth token, save returns without a message and without showing the loading
        // dialog.
        val token = UserUtil.getAuthToken(this)
        if(token != null){
            // A fresh service is built on each save, pointing at this base URL.
            val service = Request.Builder().baseUrl("https://api.matchmaking.example/").create(ApiService::class.java)
            // The criteria are added into the map of public parameters, so they are sent together
            // with them.
            val params = ParamsUtil.getPublicParams(this)
            // Range labels are turned back into numbers by stripping the unit, for example "25岁"
            // becomes "25"; "不限" is sent as -1.
            if(mAgeChange){
                params["choAgeLess"] = if(mStartAge == "不限") -1 else mStartAge!!.replace("岁","")
                params["choAgeGreater"] = if(mEndAge == "不限") -1 else mEndAge!!.replace("岁","")
            }
            if(mHeightChange){
                params["choHeightLess"] = if(mStartHeight == "不限") -1 else mStartHeight!!.replace("cm","")
                params["choHeightGreater"] = if(mEndHeight == "不限") -1 else mEndHeight!!.replace("cm","")
            }
            // selectCityId is the city id stored by the city picker's confirm handler, not the
            // displayed name.
            if(mCityChange){
                params["choCity"] = selectCityId
            }
            if(mEduChange){
                val educationList = resources.getStringArray(R.array.education).toMutableList()
                val startIndex = educationList.indexOf(mStartEdu)
                val endIndex = educationList.indexOf(mEndEdu)
                // Positions are looked up in the raw R.array.education list, without the "不限" the
                // dialog prepends, so "不限" is not found and indexOf sends it as -1.
                params["choEducationLess"] = startIndex
                params["choEducationGreater"] = endIndex
            }
            // Same rule as age, with the "k" unit: "8k" becomes "8", "不限" becomes -1.
            if(mIncomeChange){
                params["choIncomeLess"] = if(mStartIncome == "不限") -1 else mStartIncome!!.replace("k","")
                params["choIncomeGreater"] = if(mEndIncome == "不限") -1 else mEndIncome!!.replace("k","")
            }
            if(mMarryChange){
                val marryList = resources.getStringArray(R.array.maritalSituation)
                // The value is read back from the label text, so it is whatever the wheel last
                // confirmed. "不限" is not in the raw array and maps to -1.
                val marryStatus = marryList.indexOf(tvMarryStatus.text.toString())
                params["choMaritalStatus"] = marryStatus
            }
            // Like marital status, the index comes from the label text looked up in the raw array,
            // without the "不限" the dialog adds, so "不限" gives -1.
            if(mChildChange){
                val childList = resources.getStringArray(R.array.childSituation).toMutableList()
                val setChildIndex = childList.indexOf(tvChildrenCondition.text.toString())
                params["choChildrenSituation"] = setChildIndex
            }
            // Same label-to-index mapping for the car/house status row.
            if(mCarChange){
                val carList = resources.getStringArray(R.array.carHouse).toMutableList()
                val setCarIndex = carList.indexOf(tvCarStatus.text.toString())
                params["choBuyCarhouseStatus"] = setCarIndex
            }
            // Packaging happens only after every flagged field is in the map, so each chosen field
            // is included in what is sent.
            val packageParams = ParamsUtil.packageParams(params)

            // Cannot be dismissed by tapping outside; onNext and onError each dismiss it.
            val loading = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("提交中...")
                .create()
            loading.show()
            // The request runs on the IO scheduler and the results come back on the main thread,
            // which the handlers need because they touch views and show toasts.
            service.updateMateSelection(token, packageParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody>{
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        loading.dismiss()
                        // The body is read as a JSON object with an integer "code" and a "message"
                        // string.
                        val jsonObject = JSON.parseObject(t.string())
                        // Only code 200 counts as success. It broadcasts MessageEvent(MessageEvent.SYNC_USER_INFO, null) so
                        // other screens can refresh, then closes this one.
                        if(jsonObject.getIntValue("code") == ErrorCode.OK){
                            EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                            finish()
                        }else{
                            // On any other code the server's message is shown and the screen stays
                            // open, so the user can change values and save again.
                            var message = jsonObject.getString("message")
                            message.toast(this@EditSpouseSelectionStandardActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loading.dismiss()
                        // An HTTP error shows the raw error-body text. Any other failure is
                        // reported as a lost network connection.
                        if(e is HttpException){
                            val body = e.response().errorBody()
                            val text = body?.string()
                            centerShowWithGreyBg(this@EditSpouseSelectionStandardActivity,text!!)
                        }else{
                            centerShowWithGreyBg(this@EditSpouseSelectionStandardActivity,"似乎没网了，请检查您的网络设置")
                        }
                    }

                    override fun onComplete() {

                    }

                })
        }
    }

    /**
     * Each branch checks FastClickUtil first, so quick repeated taps on a row do not open stacked
     * dialogs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llMateAge -> {
                if (!FastClickUtil.isFastClick()) {
                    showMateAgeDialog()
                }
            }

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

            R.id.llIncome -> {
                if (!FastClickUtil.isFastClick()) {
                    showIncomeDialog()
                }
            }

            R.id.llMarry -> {
                if (!FastClickUtil.isFastClick()) {
                    showMarryDialog()
                }
            }

            R.id.llChild -> {
                if (!FastClickUtil.isFastClick()) {
                    showChildDialog()
                }
            }

            R.id.llHouse -> {
                if (!FastClickUtil.isFastClick()) {
                    showCarDialog()
                }
            }
        }
    }

    /**
     * Hold the wheel texts currently picked for the age range, such as "25岁" or "不限". They are
     * reset each time the dialog opens and read by the confirm handler and by save.
     */
    private var mStartAge: String? = null
    private var mEndAge: String? = null

    //年龄的对话框
    private fun showMateAgeDialog() {
        // The start list is "不限" followed by 18岁 to 80岁, 64 entries in all; the end list begins as
        // a copy of it.
        val data = ArrayList<String>()//开始
        val data2 = ArrayList<String>()//结束
        //空一数据
        data.add("不限")
        for (index in 18..80) {
            data.add("$index" + "岁")
        }
        data2.addAll(data)
        // Both ends start at "不限", so confirming without scrolling gives a "不限" to "不限" range.
        mStartAge = data[0]
        mEndAge = data2[0]

        val dialog = BothWheelDialog()
        // Not cancelable, so only the cancel and confirm buttons close it. Cancel leaves the flag
        // and the label as they were.
        dialog.isCancelable = false
        dialog.setStartData(data)
        dialog.setEndData(data2)
        dialog.setCancel("取消")
        dialog.setTitle("年龄")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        // Confirm marks age as changed and shows the chosen range on the label; save later reads
        // mStartAge and mEndAge, not the label.
        dialog.setConfirmClickListener(View.OnClickListener {
            mAgeChange = true
            tvMateAge.text = ParseUtil.parseStringByString(mStartAge!!, mEndAge!!)
            dialog.dismiss()
        })

        // Rebuilds the end list so it only offers values above the chosen start. Picking "25岁" at
        // index 8 gives startIndex 9, so the end list becomes "不限", "26岁" … "80岁". Picking the
        // last item, "80岁", is not incremented, which leaves "不限", "80岁".
        dialog.setOnItemStartSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                var startIndex = index
                if (startIndex < data.size - 1) {
                    //并且比当前选择的开始的项目+1
                    startIndex++
                }
                data2.clear()
                data2.add(0, "不限")
                for (i in startIndex until data.size) {
                    data2.add(data[i])
                }
                // After the new end list is shown, the start is set to the picked item and the end
                // is reset to "不限", so an earlier end choice that may now be below the start is
                // dropped.
                dialog.setEndData(data2)
                //在这里赋值开始的数据
                mStartAge = item
                //结束值默认也做相应改变 应该是和开始值处理后的data2值一致
                mEndAge = data2[0]
            }
        })

        // The end wheel only records the text it reports; its index is not needed because the list
        // is rebuilt on every start change.
        dialog.setOnItemEndSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                //在这里更新结束的值
                mEndAge = item
            }
        })

        dialog.show(supportFragmentManager, "mateAge")


    }

    /**
     * Same role as the age pair, holding texts such as "170cm" or "不限".
     */
    private var mStartHeight: String? = null
    private var mEndHeight: String? = null

    /**
     * 145cm to 200cm are added first and "不限" is inserted at the front afterwards, giving 57
     * entries with the same layout as the age list.
     */
    private fun showHeightDialog() {
        val data = ArrayList<String>()//开始
        //空一数据
        for (index in 145..200) {
            data.add("$index" + "cm")
        }
        data.add(0, "不限")
        val data2 = ArrayList<String>()//结束
        data2.addAll(data)

        mStartHeight = data[0]
        mEndHeight = data2[0]

        val dialog = BothWheelDialog()
        dialog.isCancelable = false
        dialog.setStartData(data)
        dialog.setEndData(data2)
        dialog.setCancel("取消")
        dialog.setTitle("身高")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setConfirmClickListener(View.OnClickListener {
            mHeightChange = true
            tvHeight.text = ParseUtil.parseStringByString(mStartHeight!!, mEndHeight!!)
            dialog.dismiss()
        })
        // Same end-list rule as age: picking "170cm" at index 26 leaves "不限", "171cm" … "200cm"
        // for the end.
        dialog.setOnItemStartSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                var startIndex = index
                if (startIndex < data.size - 1) {
                    //并且比当前选择的开始的项目+1
                    startIndex++
                }
                data2.clear()
                data2.add(0, "不限")
                for (i in startIndex until data.size) {
                    data2.add(data[i])
                }
                dialog.setEndData(data2)
                //在这里赋值开始的数据
                mStartHeight = item
                //结束值默认也做相应改变 应该是和开始值处理后的data2值一致
                mEndHeight = data2[0]
            }
        })
        dialog.setOnItemEndSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                //在这里更新结束的值
                mEndHeight = item
            }
        })
        dialog.show(supportFragmentManager, "height")
    }

    /**
     * provinceBeanList and provinceBeanList2 receive the same ProvinceBean objects in the same
     * order. cityBeanList is swapped for the current province's cities whenever the picker
     * selection changes.
     */
    private var provinceBeanList: MutableList<ProvinceBean> = ArrayList()
    private var cityBeanList: MutableList<ProvinceBean.CityBean> = ArrayList()
    /**
     * A flat list of every area parsed, across all cities.
     */
    private val areaBeanList: MutableList<ProvinceBean.AreaBean> = ArrayList() //地区（区、县）
    private val provinceBeanList2: MutableList<ProvinceBean> = ArrayList()
    /**
     * One list of city names per province, in the same order as provinceBeanList; it feeds the
     * picker's second column.
     */
    private val cityBeanList2: MutableList<MutableList<String>> = ArrayList()
    private val areaBeanList2: MutableList<MutableList<MutableList<String>>> = ArrayList()

    /**
     * Walks province.json three levels deep: the "100000" entry maps province ids to names, each
     * province id maps its city ids to names, and each city id maps its area ids to names.
     */
    private fun initCityData() {
        val jsonStr = JSON.parseObject(GetJsonDataUtil().getJson(this, "province.json"))

        val province = JSON.parseObject(jsonStr.getString("100000"))
        // toSortedMap orders the entries by their id string, so provinces, cities and areas appear
        // in key order.
        val sortedProvinceMap = province.toSortedMap() as SortedMap<String, String>//排序
        for ((p_key, p_value) in sortedProvinceMap) {
            val provinceBean = ProvinceBean()
            provinceBean.id = p_key
            provinceBean.name = p_value

            // A province with no city entry is skipped and added to neither list, which keeps
            // provinceBeanList and cityBeanList2 the same length and aligned by index.
            val city = JSON.parseObject(jsonStr.getString(p_key))
            if (city != null) {
                val sortedCityMap = city.toSortedMap() as SortedMap<String, String>
                val cityBeanListTemp: MutableList<ProvinceBean.CityBean> = ArrayList()  //当前省所包含的  市级 集合
                val cuCityBeanList: MutableList<String> = ArrayList()
                val cuAreaBeanList: MutableList<MutableList<String>> =
                    ArrayList()   //当前市级链接的 其所属 地区（区 、县）
                for ((c_key, c_value) in sortedCityMap) {
                    val cityBean = ProvinceBean.CityBean()
                    cityBean.id = c_key
                    cityBean.name = c_value

                    // A city with no area entry is still added, with its areaList left unset.
                    val area = JSON.parseObject(jsonStr.getString(c_key))
                    if (area != null) {
                        val sortedAreaMap = area.toSortedMap() as SortedMap<String, String>
                        val areaList: MutableList<ProvinceBean.AreaBean> = ArrayList() //地区（区、县）
                        val aAreaBeanList: MutableList<String> = ArrayList() //当前市级链接的 其所属 地区（区 、县）
                        for ((a_key, a_value) in sortedAreaMap) {
                            val areaBean = ProvinceBean.AreaBean()
                            areaBean.id = a_key
                            areaBean.name = a_value

                            aAreaBeanList.add(a_value)
                            areaList.add(areaBean)
                            areaBeanList.add(areaBean)
                        }
                        cuAreaBeanList.add(aAreaBeanList) //添加地区（区、县）数据
                        cityBean.areaList = areaList
                        areaBeanList2.add(cuAreaBeanList)

                    }
                    /**
                     * 添加城市数据
                     */
                    cuCityBeanList.add(c_value)
                    cityBeanListTemp.add(cityBean)
                    cityBeanList.add(cityBean)
                }
                cityBeanList2.add(cuCityBeanList)
                provinceBean.cityList = cityBeanListTemp

                /**
                 * 添加省份数据
                 */
                provinceBeanList.add(provinceBean)
                provinceBeanList2.add(provinceBean)
            }
        }
    }

    private var selectCityId: String? = null

    /**
     * Builds a new two-column province/city picker each time it is opened.
     */
    private fun showCityDialog() {
        //条件选择器
        val cityPicker: OptionsPickerView<String> = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                v: View
            ) {
                mCityChange = true
                // options2 indexes cityBeanList. Here and whenever the selection changes, that
                // list is replaced with the cities of the province at options1. The stored value
                // is the city id, not its name.
                cityBeanList = provinceBeanList2[options1].cityList!!.toMutableList()
                selectCityId = cityBeanList[options2].id!!
                val select =
                    provinceBeanList[options1].name + cityBeanList[options2].name//省名称+当前选择的城市名称
                tvCity.text = select
            }
        })
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                // Keeps cityBeanList in step with the province wheel while it scrolls, so the
                // indices used on confirm point into the right province's cities.
                override fun onOptionsSelectChanged(
                    options1: Int,
                    options2: Int,
                    options3: Int
                ) {
                    val tx =
                        "options1: " + options1 + "\n" + "options2: " + options2 + "\n" + "options3: " + options3
                    //用于修改选择动态变化的
                    provinceBeanList = provinceBeanList2
                    cityBeanList =
                        provinceBeanList2[options1].cityList!!.toMutableList()
                }
            })
            .setSubmitText("确定")//确定按钮文字
            .setCancelText("取消")//取消按钮文字
            .setTitleText("城市选择")//标题
            .setSubCalSize(16)//确定和取消文字大小
            .setTitleSize(16)//标题文字大小
            .setTitleColor(resources.getColor(R.color.white))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.white))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.white))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.black))//标题背景颜色 Night mode
            .setBgColor(resources.getColor(R.color.white))//滚轮背景颜色 Night mode
            .setContentTextSize(16)
            .isCenterLabel(false)
            .setCyclic(false, false, false)//循环与否
            .setSelectOptions(0, 0, 0)  //设置默认选中项
            .setLineSpacingMultiplier(2.0f)
            .setOutSideCancelable(true)
            .isDialog(false)//是否显示为对话框样式
            .isRestoreItem(true)
            .build()
        // Only the province list and cityBeanList2 are passed, so the picker shows two columns and
        // options3 is not used.
        cityPicker.setPicker(provinceBeanList as List<String>, cityBeanList2)//添加数据源
        // Shown anchored to the city row.
        cityPicker.show(llCity)
    }

    /**
     * Hold the chosen education texts, reset to "不限" on each open; save maps them back to
     * positions in the raw education array.
     */
    private var mStartEdu: String? = null
    private var mEndEdu: String? = null

    //学历
    private fun showEduDialog() {
        // The labels come from R.array.education, with "不限" inserted at index 0, so each wheel
        // index is one more than the raw array position.
        val data = resources.getStringArray(R.array.education).toMutableList()
        val data2 = ArrayList<String>()
        data.add(0, "不限")
        data2.addAll(data)
        mStartEdu = data[0]
        mEndEdu = data2[0]

        val dialog = BothWheelDialog()
        dialog.isCancelable = false
        dialog.setStartData(data)
        dialog.setEndData(data2)
        dialog.setCancel("取消")
        dialog.setTitle("学历")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        // Confirm marks education as changed and shows the range; the pair read by save is the one
        // kept by the wheel listeners.
        dialog.setConfirmClickListener(View.OnClickListener {
            mEduChange = true
            tvMateEdu.text = ParseUtil.parseStringByString(mStartEdu!!, mEndEdu!!)
            dialog.dismiss()
        })
        // Same end-list rule as age, applied to the education labels: the end list keeps "不限" plus
        // every entry after the chosen start.
        dialog.setOnItemStartSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                var startIndex = index
                if (startIndex < data.size - 1) {
                    //并且比当前选择的开始的项目+1
                    startIndex++
                }
                data2.clear()
                data2.add(0, "不限")
                for (i in startIndex until data.size) {
                    data2.add(data[i])
                }
                dialog.setEndData(data2)
                //在这里赋值开始的数据
                mStartEdu = item
                //结束值默认也做相应改变 应该是和开始值处理后的data2值一致
                mEndEdu = data2[0]
            }
        })
        dialog.setOnItemEndSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                //在这里更新结束的值
                mEndEdu = item
            }
        })
        dialog.show(supportFragmentManager, "edu")
    }

    /**
     * Hold the chosen income texts such as "8k" or "不限", reset on each open.
     */
    private var mStartIncome: String? = null
    private var mEndIncome: String? = null

    //收入
    private fun showIncomeDialog() {
        // "不限" followed by 2k to 50k, 50 entries.
        val data = ArrayList<String>()//开始
        val data2 = ArrayList<String>()//结束
        //空一数据
        data.add("不限")
        for (index in 2..50) {
            data.add("$index" + "k")
        }
        data2.addAll(data)
        mStartIncome = data[0]
        mEndIncome = data2[0]

        val dialog = BothWheelDialog()
        dialog.isCancelable = false
        dialog.setStartData(data)
        dialog.setEndData(data2)
        dialog.setCancel("取消")
        dialog.setTitle("月收入")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setConfirmClickListener(View.OnClickListener {
            mIncomeChange = true
            tvIncome.text = ParseUtil.parseStringByString(mStartIncome!!, mEndIncome!!)
            dialog.dismiss()
        })
        // Same end-list rule: picking "8k" at index 7 leaves "不限", "9k" … "50k" for the end.
        dialog.setOnItemStartSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                var startIndex = index
                if (startIndex < data.size - 1) {
                    //并且比当前选择的开始的项目+1
                    startIndex++
                }
                data2.clear()
                data2.add("不限")
                for (i in startIndex until data.size) {
                    data2.add(data[i])
                }
                dialog.setEndData(data2)
                //在这里赋值开始的数据
                mStartIncome = item
                //结束值默认也做相应改变 应该是和开始值处理后的data2值一致
                mEndIncome = data2[0]
            }
        })
        dialog.setOnItemEndSelectedListener(object : BothWheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                //在这里更新结束的值
                mEndIncome = item
            }
        })
        dialog.show(supportFragmentManager, "income")
    }

    /**
     * A single wheel of marital labels with "不限" at index 0. Confirm copies the chosen text into
     * the row label, which is where save reads it back from.
     */
    private fun showMarryDialog() {
        val marryList = resources.getStringArray(R.array.maritalSituation).toMutableList()
        marryList.add(0, "不限")
        val dialog = WheelDialog()
        dialog.isCancelable = false
        dialog.setData(marryList)
        dialog.setCancel("取消")
        dialog.setTitle("婚姻状况")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setConfirmClickListener(View.OnClickListener {
            mMarryChange = true
            // currentIndex counts the prepended "不限", so it indexes marryList, not the raw
            // resource array.
            tvMarryStatus.text = marryList[dialog.currentIndex]
            dialog.dismiss()
        })
        // The per-item callback is left empty; only currentIndex at confirm time matters.
        dialog.setOnItemSelectedListener(object : WheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
            }
        })
        dialog.show(supportFragmentManager, "marry")

    }

    /**
     * Same single-wheel pattern as marital status, over R.array.childSituation; the chosen text
     * lands in tvChildrenCondition for save to map.
     */
    private fun showChildDialog() {
        val childList = resources.getStringArray(R.array.childSituation).toMutableList()
        childList.add(0, "不限")
        val dialog = WheelDialog()
        dialog.isCancelable = false
        dialog.setData(childList)
        dialog.setCancel("取消")
        dialog.setTitle("子女情况")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setConfirmClickListener(View.OnClickListener {
            mChildChange = true
            tvChildrenCondition.text = childList[dialog.currentIndex]
            dialog.dismiss()
        })
        dialog.setOnItemSelectedListener(object : WheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
            }
        })
        dialog.show(supportFragmentManager, "child")
    }

    /**
     * Same single-wheel pattern over R.array.carHouse; the chosen text lands in tvCarStatus for
     * save to map.
     */
    private fun showCarDialog() {
        val carList = resources.getStringArray(R.array.carHouse).toMutableList()
        carList.add(0, "不限")
        val dialog = WheelDialog()
        dialog.isCancelable = false
        dialog.setData(carList)
        dialog.setCancel("取消")
        dialog.setTitle("房车情况")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setConfirmClickListener(View.OnClickListener {
            mCarChange = true
            tvCarStatus.text = carList[dialog.currentIndex]
            dialog.dismiss()
        })
        dialog.setOnItemSelectedListener(object : WheelDialog.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
            }
        })
        dialog.show(supportFragmentManager, "car")
    }
    companion object {
        /**
         * Opens this screen by its ARouter path with no extras; every initial value comes from
         * UserUtil's stored user.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/editSpouseSelectionStandard").navigation()
        }
    }
}
