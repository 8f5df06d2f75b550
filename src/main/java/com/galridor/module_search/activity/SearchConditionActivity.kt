/*
 * Lets the user edit one SearchCondition of search filters, loaded from the cache key
 * "searchCondition" and shown as "不限" labels wherever a value is -1 (or "-1" for the city ids).
 * initView wires every clickable view to onClick, then builds the region tables, requests
 * recommended users, and finally calls echoData to fill the labels. Range dialogs (age, height,
 * income, education) only record wheel indices in fields and shared lists, and confirm() later
 * turns those into numbers. The single-value dialogs and the city picker write straight into
 * mSearchCondition. confirm() caches the condition, posts it on EventBus, and closes. Every filter
 * except age and height needs vipStatus 1 or 2, and the four status toggles need UserUtil.isVIP.
 */
package com.galridor.module_search.activity

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.ProvinceBean
import com.galridor.module_base.bean.SearchCondition
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.BothWheelDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.dialog.WheelDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.GetJsonDataUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_search.R
import com.galridor.module_search.adapter.SearchRecommendAdapter

import kotlinx.android.synthetic.main.activity_search_condition.*

import org.greenrobot.eventbus.EventBus

import java.util.SortedMap

/**
 * The activity is the single click listener for every row, toggle and button set up in initView,
 * and onClick dispatches on the view id.
 */
class SearchConditionActivity : BaseActivity(), View.OnClickListener {
    /**
     * Wheel positions picked in the range dialogs, where position 0 is always the "不限" entry. Each
     * dialog resets its pair to 0 when it opens. Each end index points into that range's current
     * end list, which can be shorter than the start list.
     */
    private var mStartAgeIndex = 0
    private var mEndAgeIndex = 0
    private var mStartHeightIndex = 0
    private var mEndHeightIndex = 0
    private var mStartIncomeIndex = 0
    private var mEndIncomeIndex = 0
    private var mStartEduIndex = 0
    private var mEndEduIndex = 0
    /**
     * Becomes true the first time the education dialog opens, even if that dialog is then
     * cancelled. Until then confirm() leaves the cached education range alone.
     */
    private var mEduShown = false
    /**
     * Declared nullable, but echoData fills it during initView, and reset swaps in a fresh
     * instance. confirm() and reset rely on it being non-null through !!.
     */
    private var mSearchCondition: SearchCondition? = null

    /**
     * Filled by initCityData with every city of every kept province, in province order. getCity
     * searches it to turn a stored id into a name. The picker's change listener later replaces it
     * with just the cities of the province in view.
     */
    private var provinceBeanList: MutableList<ProvinceBean> = ArrayList()
    private var cityBeanList: MutableList<ProvinceBean.CityBean> = ArrayList()
    /**
     * A flat list of every district under every city, added in the same nested loop that builds
     * the per-city lists.
     */
    private val areaBeanList: MutableList<ProvinceBean.AreaBean> = ArrayList()

    /**
     * Picker data kept in step by index: cityBeanList2[p] holds the city names of
     * provinceBeanList2[p], in the same order as that province's cityList. This lets picker
     * positions (p, c) map back to a CityBean.
     */
    private val provinceBeanList2: MutableList<ProvinceBean> = ArrayList()
    private val cityBeanList2: MutableList<MutableList<String>> = ArrayList()
    private val areaBeanList2: MutableList<MutableList<MutableList<String>>> =
        ArrayList<MutableList<MutableList<String>>>()

    /**
     * Shared with the age dialog, which fills both lists when it opens. An empty ageStartList
     * tells confirm() the dialog was never opened this session. The height and income lists below
     * follow the same rule.
     */
    val ageStartList = mutableListOf<String>()
    val ageEndList = mutableListOf<String>()

    val heightStartList = mutableListOf<String>()
    val heightEndList = mutableListOf<String>()

    val incomeStartList = mutableListOf<String>()
    val incomeEndList = mutableListOf<String>()
    override fun initLayout(): Int {
        return R.layout.activity_search_condition
    }

    /**
     * initCityData must run before echoData, because echoData's getCity reads the cityBeanList it
     * fills. recommend only starts an async request, so its result arrives later.
     */
    override fun initView(savedInstanceState: Bundle?) {

        ivBack.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        tvReset.setOnClickListener(this)
        rl_age.setOnClickListener(this)
        rl_height.setOnClickListener(this)
        rl_income_year.setOnClickListener(this)
        rl_city.setOnClickListener(this)
        rl_hometown.setOnClickListener(this)
        rl_marital_status.setOnClickListener(this)
        rl_edu_bg.setOnClickListener(this)
        rl_constellation.setOnClickListener(this)
        cb_auth_edu_bg.setOnClickListener(this)
        cb_auth_car.setOnClickListener(this)
        cb_auth_professional.setOnClickListener(this)
        cb_auth_house.setOnClickListener(this)
        llSearch.setOnClickListener(this)
        // The string resource holds markup, so it goes through Html.fromHtml instead of being set
        // as plain text.
        tv_vip_title_name.text = Html.fromHtml(resources.getString(R.string.search_vip_title_name))
        initCityData()
        recommend()
        echoData()
    }

    /**
     * Linear scan of cityBeanList by id that returns the first match's name. An id not in the list
     * yields an empty label. Only cities are searched, so a province or district id also gives an
     * empty label.
     */
    private fun getCity(cityId: String): String {
        val cityNum = cityBeanList.size - 1
        for (i in 0..cityNum) {
            val bean = cityBeanList[i]
            if (bean.id == cityId) {
                return bean.name!!
            }
        }
        return ""

    }


    private fun echoData() {
        // Returns null when nothing is cached yet, and then a new SearchCondition with its default
        // values is used.
        mSearchCondition = CacheUtil.getObject(this, "searchCondition", SearchCondition::class.java)
        if (mSearchCondition == null) {
            mSearchCondition = SearchCondition()
        }
        // Label rules for a numeric range: both ends -1 gives "不限". A set lower bound gives e.g.
        // "25岁 - 30岁", or "25岁 - 不限" when the upper bound is -1. A lower bound of -1 with a set
        // upper bound still shows only "不限". Height and income below apply the same rules with
        // "cm" and "k".
        tv_age_selected.text =
            if (mSearchCondition?.ageLess == -1 && mSearchCondition?.ageGreater == -1) {
                "不限"
            } else {
                if (mSearchCondition?.ageLess != -1) {
                    "${mSearchCondition?.ageLess}岁 - ${if (mSearchCondition?.ageGreater != -1) "${mSearchCondition?.ageGreater}岁" else "不限"}"
                } else {
                    "不限"
                }
            }
        tv_height_selected.text =
            if (mSearchCondition?.heightLess == -1 && mSearchCondition?.heightGreater == -1) {
                "不限"
            } else {
                if (mSearchCondition?.heightLess != -1) {
                    "${mSearchCondition?.heightLess}cm - ${if (mSearchCondition?.heightGreater != -1) "${mSearchCondition?.heightGreater}cm" else "不限"}"
                } else {
                    "不限"
                }
            }
        tv_income_year_selected.text =
            if (mSearchCondition?.incomeLess == -1 && mSearchCondition?.incomeGreater == -1) {
                "不限"
            } else {
                if (mSearchCondition?.incomeLess != -1) {
                    "${mSearchCondition?.incomeLess}k - ${if (mSearchCondition?.incomeGreater != -1) "${mSearchCondition?.incomeGreater}k" else "不限"}"
                } else {
                    "不限"
                }
            }
        val marryDateList = mutableListOf<String>()
        UserUtil.getDictMarryDate(this)?.dataList?.forEach { marryDateList.add(it.dictLabel!!) }
        marryDateList.add(0, "不限")
        var maritalSituation = resources.getStringArray(R.array.maritalSituation)
        maritalSituation?.toMutableList()?.add(0, "不限")
        // City and hometown are stored as region id strings, where "-1" means no limit. Any other
        // value must be non-null, or the !! throws, and it is shown through getCity.
        tv_city_selected.text =
            if (mSearchCondition?.city == "-1") "不限" else getCity(mSearchCondition?.city!!)
        tv_hometown_selected.text =
            if (mSearchCondition?.hometown == "-1") "不限" else getCity(mSearchCondition?.hometown!!)
        // Education is stored as an index into this list, which has "不限" prepended. So stored 0 is
        // "不限" and resource entry k shows at k+1. For example, educationLess 2 with
        // educationGreater -1 displays "<entry at 2> - 不限".
        var mEdus = resources.getStringArray(R.array.education)?.toMutableList()
        mEdus?.add(0, "不限")
        tv_edu_bg_selected.text =
            if (mSearchCondition?.educationLess == -1 && mSearchCondition?.educationGreater == -1) {
                "不限"
            } else {
                if (mSearchCondition?.educationLess != -1) {
                    "${mEdus!![mSearchCondition?.educationLess!!]} - ${if (mSearchCondition?.educationGreater != -1) {
                        mEdus!![mSearchCondition?.educationGreater!!]
                    } else {
                        "不限"
                    }}"
                } else {
                    "不限"
                }
            }
        // Constellation uses the same scheme: a stored index into the resource array with "不限" at
        // 0, and -1 also shows "不限".
        var mConstellation = resources.getStringArray(R.array.constellation)?.toMutableList()
        mConstellation?.add(0, "不限")
        tv_constellation_selected.text =
            if (mSearchCondition?.constellation != -1) mConstellation!![mSearchCondition?.constellation!!] else "不限"
        // Draws the four status toggles from the condition just loaded.
        setAlreadyAuthView()
    }

    /**
     * Sends the request under the tag "searchRecommend" and parses the body as a JSON array of
     * User. A null parse result, or any error, leaves the recommendation strip without an adapter.
     */
    private fun recommend() {
        RequestUtil(this, RequestParamsUtil(this).searchRecommend()).sendRequest(
            "searchRecommend",
            object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(res: String) {
                    var list = JSON.parseArray(res, User::class.java)
                    if (list != null) {
                        setRecommend(list)
                    }
                }

                override fun onRequestError(code: Int?) {

                }
            })
    }

    /**
     * Shows the users in a horizontal list. A tap is ignored if it comes too fast or if
     * UserUtil.isAuditSuccessUser fails. A tap on a user of the same gender as the current user
     * shows a toast instead. Any other tap opens the user detail route with that user's userId.
     */
    private fun setRecommend(recommendList: MutableList<User>) {
        rv_recommend.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = SearchRecommendAdapter(this, R.layout.item_search_recommend_user, recommendList)
        rv_recommend.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                val currentUser = UserUtil.getCurrentUser(this@SearchConditionActivity)
                val user = recommendList[position]
                if (!UserUtil.isAuditSuccessUser(this@SearchConditionActivity)) {
                    return
                }
                if (currentUser?.gender == user.gender) {
                    centerShowWithGreyBg(this@SearchConditionActivity, "不可查看同性信息")
                    return
                }
                ARouter.getInstance().build("/module_home/userDetail")
                    .withString("userId", user.userId)
                    .navigation()
            }

        })
    }

    /**
     * The prompt cannot be dismissed by back or an outside tap, so only its cancel button closes
     * it. Confirm opens VipRightsSpreadActivity from the dialog's host activity.
     */
    private fun showVipDialog() {
        var dialog = PromptDialog()
        dialog.setMessage("这是VIP的专有特权搜索功能，现在开通立马享受内测优惠价格，还优享另外十一项VIP特权。")
        dialog.setCancel("取消")
        dialog.setConfirm("去了解")
        dialog.isCancelable = false
        dialog.setCancelClickListener {
            dialog.dismiss()
        }
        dialog.setConfirmClickListener {
            VipRightsSpreadActivity.launch(dialog.requireActivity())
        }
        dialog.show(supportFragmentManager, "vip")
    }

    /**
     * currentUser is read once per click. Every row from income on does nothing when it is null,
     * opens its dialog for vipStatus 1 or 2, and shows the VIP prompt otherwise. The four toggles
     * at the end skip the fast-click guard and check UserUtil.isVIP instead.
     */
    override fun onClick(v: View?) {
        val currentUser = UserUtil.getCurrentUser(this@SearchConditionActivity)
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            R.id.tvConfirm -> if (!FastClickUtil.isFastClick()) {
                confirm()
            }
            R.id.tvReset -> if (!FastClickUtil.isFastClick()) {
                reset()
            }
            R.id.rl_age -> if (!FastClickUtil.isFastClick()) {
                showAgeDialog()
            }
            R.id.rl_height -> if (!FastClickUtil.isFastClick()) {
                showHeightDialog()
            }
            R.id.rl_income_year -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showIncomeDialog()
                } else {
                    showVipDialog()
                }
            }
            R.id.rl_city -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showCityDialog(1)
                } else {
                    showVipDialog()
                }
            }
            R.id.rl_hometown -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showCityDialog(2)
                } else {
                    showVipDialog()
                }
            }
            R.id.rl_marital_status -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showMarrySituationDialog()
                } else {
                    showVipDialog()
                }
            }
            R.id.rl_edu_bg -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showEduDialog()
                } else {
                    showVipDialog()
                }
            }
            R.id.rl_constellation -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    showConstellationDialog()
                } else {
                    showVipDialog()
                }
            }
            // The search bar itself is VIP-gated like the filter rows and opens the separate
            // search-user route.
            R.id.llSearch -> if (!FastClickUtil.isFastClick() && currentUser != null) {
                if (currentUser.vipStatus == 1 || currentUser.vipStatus == 2) {
                    ARouter.getInstance().build("/module_search/searchUser").navigation()
                } else {
                    showVipDialog()
                }
            }
            // Each toggle flips its status: 1 becomes 0, and any other value, including -1 after
            // reset, becomes 1. The view is redrawn straight away. The change is cached only by
            // confirm().
            R.id.cb_auth_edu_bg -> if (UserUtil.isVIP(this@SearchConditionActivity)) {
                mSearchCondition?.run {
                    this.educationStatus = if (this.educationStatus == 1) 0 else 1
                }
                setAlreadyAuthView()
            } else {
                showVipDialog()
            }
            R.id.cb_auth_car -> if (UserUtil.isVIP(this@SearchConditionActivity)) {
                mSearchCondition?.run {
                    this.buyCarStatus = if (this.buyCarStatus == 1) 0 else 1
                }
                setAlreadyAuthView()
            } else {
                showVipDialog()
            }
            R.id.cb_auth_professional -> if (UserUtil.isVIP(this@SearchConditionActivity)) {
                mSearchCondition?.run {
                    this.occuStatus = if (this.occuStatus == 1) 0 else 1
                }
                setAlreadyAuthView()
            } else {
                showVipDialog()
            }
            R.id.cb_auth_house -> if (UserUtil.isVIP(this@SearchConditionActivity)) {
                mSearchCondition?.run {
                    this.buyHouseStatus = if (this.buyHouseStatus == 1) 0 else 1
                }
                setAlreadyAuthView()
            } else {
                showVipDialog()
            }
        }
    }

    /**
     * Writes the dialog selections into the condition, caches it, broadcasts it, and closes the
     * screen. Each label is turned back to a number by stripping its unit, for example "25岁"
     * becomes 25. A range whose dialog was not opened this session keeps its cached value.
     */
    private fun confirm() {
        // Index 0 maps to -1. Because the end list is narrowed to start from the chosen start, the
        // end index is read against it. For example, start index 3 ("20岁") with end index 2 in
        // ["不限","20岁","21岁",…] gives ageLess 20 and ageGreater 21.
        if (ageStartList.isNotEmpty()) mSearchCondition?.ageLess =
            if (mStartAgeIndex == 0) -1 else {
                ageStartList[mStartAgeIndex].replace("岁", "").toInt()
            }
        if (ageEndList.isNotEmpty()) mSearchCondition?.ageGreater =
            if (mEndAgeIndex == 0) -1 else {
                ageEndList[mEndAgeIndex].replace("岁", "").toInt()
            }

        if (heightStartList.isNotEmpty()) mSearchCondition?.heightLess =
            if (mStartHeightIndex == 0) -1 else {
                heightStartList[mStartHeightIndex].replace("cm", "").toInt()
            }
        if (heightEndList.isNotEmpty()) mSearchCondition?.heightGreater =
            if (mEndHeightIndex == 0) -1 else {
                heightEndList[mEndHeightIndex].replace("cm", "").toInt()
            }

        if (incomeStartList.isNotEmpty()) mSearchCondition?.incomeLess =
            if (mStartIncomeIndex == 0) -1 else {
                incomeStartList[mStartIncomeIndex].replace("k", "").toInt()
            }
        if (incomeEndList.isNotEmpty()) mSearchCondition?.incomeGreater =
            if (mEndIncomeIndex == 0) -1 else {
                incomeEndList[mEndIncomeIndex].replace("k", "").toInt()
            }

        // Education is stored as raw list indices, not parsed numbers. A start of 0 is kept as 0,
        // which echoData shows as "不限", while an end of 0 becomes -1. Opening and cancelling the
        // dialog therefore writes 0 and -1.
        if (mEduShown) mSearchCondition?.educationLess = mStartEduIndex
        if (mEduShown) mSearchCondition?.educationGreater = if (mEndEduIndex == 0) -1 else mEndEduIndex
        // Caches first and then posts a SEARCH_CONDITION MessageEvent carrying the same object.
        // Closing the screen comes last.
        CacheUtil.putObject(this, "searchCondition", mSearchCondition!!)
        EventBus.getDefault().post(MessageEvent(MessageEvent.SEARCH_CONDITION, mSearchCondition))
        onBackPressed()
    }

    /**
     * Zeroes the wheel indices and labels but keeps the filled range lists and mEduShown. A later
     * confirm() therefore writes -1 for any range whose dialog was opened. The toggles are drawn
     * from the -1 statuses just before the condition is replaced by a fresh one and cached.
     * Nothing is posted, and the screen stays open.
     */
    private fun reset() {
        mStartAgeIndex = 0
        mEndAgeIndex = 0
        mStartHeightIndex = 0
        mEndHeightIndex = 0
        mStartIncomeIndex = 0
        mEndIncomeIndex = 0
        mStartEduIndex = 0
        mEndEduIndex = 0
        tv_age_selected.text = "不限"
        tv_height_selected.text = "不限"
        tv_income_year_selected.text = "不限"
        tv_city_selected.text = "不限"
        tv_hometown_selected.text = "不限"
        tv_marital_status_selected.text = "不限"
        tv_edu_bg_selected.text = "不限"
        tv_constellation_selected.text = "不限"
        mSearchCondition?.educationStatus = -1
        mSearchCondition?.buyCarStatus = -1
        mSearchCondition?.buyHouseStatus = -1
        mSearchCondition?.occuStatus = -1
        setAlreadyAuthView()
        mSearchCondition = SearchCondition()
        CacheUtil.putObject(this, "searchCondition", mSearchCondition!!)
    }

    /**
     * For each of the four toggles, a status of exactly 1 uses the "yes" background with black
     * text. Any other value, including 0, -1, or a null condition, uses the "no" background with
     * color_FFEFAD text.
     */
    private fun setAlreadyAuthView() {
        if (mSearchCondition?.educationStatus != 1) {
            cb_auth_edu_bg.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_no))
            cb_auth_edu_bg.setTextColor(resources.getColor(R.color.color_FFEFAD))
        } else {
            cb_auth_edu_bg.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_yes))
            cb_auth_edu_bg.setTextColor(resources.getColor(R.color.black))
        }
        if (mSearchCondition?.buyCarStatus != 1) {
            cb_auth_car.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_no))
            cb_auth_car.setTextColor(resources.getColor(R.color.color_FFEFAD))
        } else {
            cb_auth_car.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_yes))
            cb_auth_car.setTextColor(resources.getColor(R.color.black))
        }

        if (mSearchCondition?.buyHouseStatus != 1) {
            cb_auth_house.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_no))
            cb_auth_house.setTextColor(resources.getColor(R.color.color_FFEFAD))
        } else {
            cb_auth_house.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_yes))
            cb_auth_house.setTextColor(resources.getColor(R.color.black))
        }

        if (mSearchCondition?.occuStatus != 1) {
            cb_auth_professional.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_no))
            cb_auth_professional.setTextColor(resources.getColor(R.color.color_FFEFAD))
        } else {
            cb_auth_professional.setBackground(resources.getDrawable(R.drawable.bg_search_auth_state_yes))
            cb_auth_professional.setTextColor(resources.getColor(R.color.black))
        }
    }
    /**
     * Rebuilds the lists on every opening from ages 18 to 80: 63 entries plus "不限" make 64, so
     * start index i (i ≥ 1) means age 17 + i. Both indices go back to 0, so confirming without
     * moving a wheel gives "不限".
     */
    private fun showAgeDialog() {
        ageStartList.clear()
        ageEndList.clear()
        for (i in 18..80) {
            ageStartList.add("$i" + "岁")
        }
        ageStartList.add(0, "不限")
        ageEndList.addAll(ageStartList)

        mStartAgeIndex = 0
        mEndAgeIndex = 0
        val dialog = BothWheelDialog()
        dialog.isCancelable = true
        dialog.setStartData(ageStartList)
        dialog.setEndData(ageEndList)
        dialog.setCancel("取消")
        dialog.setTitle("年龄")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        // Only the label changes here. The numbers reach mSearchCondition in confirm(). Two "不限"
        // ends collapse into a single "不限".
        dialog.setConfirmClickListener {
            val age = ageStartList[mStartAgeIndex] + " - " + ageEndList[mEndAgeIndex]
            tv_age_selected.text = if (age == "不限 - 不限") "不限" else age
            dialog.dismiss()
        }
        // Rebuilds the end wheel so it offers only values at or above the start value. For
        // example, start index 3 ("20岁") gives the end list "不限", "20岁", … "80岁". If the start is
        // "不限" at index 0, the end list holds every value once.
        dialog.setOnItemStartSelectedListener { index, _ ->
            ageEndList.clear()
            for (i in maxOf(index, 1) until ageStartList.size) {
                ageEndList.add(ageStartList[i])
            }
            ageEndList.add(0, "不限")
            dialog.setEndData(ageEndList)
            mStartAgeIndex = index
        }
        // The end index is taken against whichever ageEndList is current when the end wheel moves.
        dialog.setOnItemEndSelectedListener { endIndex, _ ->
            mEndAgeIndex = endIndex
        }
        dialog.show(supportFragmentManager, "age")
    }

    /**
     * Heights 145 to 200 cm make 56 values plus "不限", so start index i (i ≥ 1) means 144 + i cm.
     */
    private fun showHeightDialog() {
        heightStartList.clear()
        heightEndList.clear()
        for (i in 145..200) {
            heightStartList.add("${i}cm")
        }
        heightStartList.add(0, "不限")
        heightEndList.addAll(heightStartList)

        mStartHeightIndex = 0
        mEndHeightIndex = 0
        val dialog = BothWheelDialog()
        dialog.isCancelable = true
        dialog.setStartData(heightStartList)
        dialog.setEndData(heightEndList)
        dialog.setCancel("取消")
        dialog.setTitle("身高")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            val height = heightStartList[mStartHeightIndex] + " - " + heightEndList[mEndHeightIndex]
            tv_height_selected.text = if (height == "不限 - 不限") "不限" else height
            dialog.dismiss()
        }
        // Narrows the end wheel to the chosen start height and above, the same way the age dialog
        // does.
        dialog.setOnItemStartSelectedListener { index, _ ->
            heightEndList.clear()
            for (i in maxOf(index, 1) until heightStartList.size) {
                heightEndList.add(heightStartList[i])
            }
            heightEndList.add(0, "不限")
            dialog.setEndData(heightEndList)
            mStartHeightIndex = index
        }
        dialog.setOnItemEndSelectedListener { endIndex, _ ->
            mEndHeightIndex = endIndex
        }
        dialog.show(supportFragmentManager, "height")
    }

    /**
     * Values 1k to 999k make 1000 entries with "不限", so start index i (i ≥ 1) is exactly i k,
     * which confirm() parses back by stripping "k".
     */
    private fun showIncomeDialog() {
        incomeStartList.clear()
        incomeEndList.clear()
        for (i in 1..999) {
            incomeStartList.add("${i}k")
        }
        incomeStartList.add(0, "不限")
        incomeEndList.addAll(incomeStartList)

        mStartIncomeIndex = 0
        mEndIncomeIndex = 0
        val dialog = BothWheelDialog()
        dialog.isCancelable = true
        dialog.setStartData(incomeStartList)
        dialog.setEndData(incomeEndList)
        dialog.setCancel("取消")
        dialog.setTitle("月收入")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            val income = incomeStartList[mStartIncomeIndex] + " - " + incomeEndList[mEndIncomeIndex]
            tv_income_year_selected.text = if (income == "不限 - 不限") "不限" else income
            dialog.dismiss()
        }
        // Narrows the income end wheel to the chosen start and above, keeping "不限" at position 0.
        dialog.setOnItemStartSelectedListener { index, _ ->
            incomeEndList.clear()
            for (i in maxOf(index, 1) until incomeStartList.size) {
                incomeEndList.add(incomeStartList[i])
            }
            incomeEndList.add(0, "不限")
            dialog.setEndData(incomeEndList)
            mStartIncomeIndex = index
        }
        dialog.setOnItemEndSelectedListener { endIndex, _ ->
            mEndIncomeIndex = endIndex
        }
        dialog.show(supportFragmentManager, "income")
    }

    /**
     * Parses the province.json asset as one object of id-keyed maps. Key "100000" maps province
     * ids to names, and each province or city id maps its child ids to names. Every level is
     * walked in ascending string order of its ids. A province with no child map is left out of
     * every list. A city with no child map is still kept, just without districts.
     */
    private fun initCityData() {
        val jsonArea = GetJsonDataUtil().getJson(this, "province.json")
        val parseObjectList = JSON.parseObject(jsonArea)
        val proArray = JSON.parseObject(parseObjectList.getString("100000")) //拿到所有省[XX省，XX省，...]
        for ((pKey, pValue) in proArray.toSortedMap() as SortedMap<String, String>) {
            val pBean = ProvinceBean()
            pBean.id = pKey
            pBean.name = pValue
            val cityArray = JSON.parseObject(parseObjectList.getString(pKey))
            if (cityArray != null) {
                var cityList: MutableList<ProvinceBean.CityBean> = ArrayList()
                val city2List = mutableListOf<String>()
                val areaList: MutableList<MutableList<String>> = mutableListOf()
                //取当前省下所有市[XX市，XX市，....]
                for ((cKey, cValue) in cityArray.toSortedMap() as SortedMap<String, String>) {
                    val cBean = ProvinceBean.CityBean()
                    cBean.id = cKey
                    cBean.name = cValue
                    val areaArr =
                        JSON.parseObject(parseObjectList.getString(cKey)) //拿到所有区[XX区，XX区，...]
                    if (areaArr != null) {
                        //取当前市下所有区[XX区，XX区，....]
                        val areaBeanList: MutableList<ProvinceBean.AreaBean> = ArrayList()
                        val areaList2: MutableList<String> = ArrayList()
                        for ((aKey, aValue) in areaArr.toSortedMap() as SortedMap<String, String>) {
                            val aBean = ProvinceBean.AreaBean()
                            aBean.id = aKey
                            aBean.name = aValue
                            areaList2.add(aValue)
                            areaBeanList.add(aBean)
                            this.areaBeanList.add(aBean)
                        }
                        areaList.add(areaList2)
                        cBean.areaList = areaBeanList
                        areaBeanList2.add(areaList)
                    }
                    city2List.add(cValue)
                    cityList.add(cBean)
                    cityBeanList.add(cBean)
                }
                // One entry is added per kept province, which keeps cityBeanList2 aligned by index
                // with provinceBeanList2.
                cityBeanList2.add(city2List)
                pBean.cityList = cityList
                provinceBeanList.add(pBean)
                provinceBeanList2.add(pBean)
            }
        }
    }

    /**
     * A two-level province and city picker. flag 1 writes the city and flag 2 writes the hometown,
     * and any other flag changes nothing. The picked positions index provinceBeanList2 and then
     * that province's cityList, and the label gets the name while the condition stores the id.
     */
    private fun showCityDialog(flag: Int) {
        var pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    val city = provinceBeanList2[options1].cityList!![options2]
                    when (flag) {
                        1 -> {
                            tv_city_selected.text = city.name
                            mSearchCondition?.let {
                                mSearchCondition?.city = city.id!!
                            }
                        }
                        2 -> {
                            tv_hometown_selected.text = city.name
                            mSearchCondition?.let {
                                mSearchCondition?.hometown = city.id!!
                            }
                        }
                    }
                })
                .setOptionsSelectChangeListener { options1, option2, options3 -> //联动监听
                    provinceBeanList = provinceBeanList2
                    cityBeanList = provinceBeanList[options1].cityList!!.toMutableList()
                }
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleColor(resources.getColor(R.color.white))//标题文字颜色
                .setSubmitColor(resources.getColor(R.color.white))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.white))//取消按钮文字颜色
                .setTitleBgColor(resources.getColor(R.color.black))//标题背景颜色
                .setBgColor(resources.getColor(R.color.white))//滚轮背景颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(true)//点击外部dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build<String>()
        // The second level comes from cityBeanList2, whose per-province name lists line up with
        // the positions used in the select listener.
        pvOptions.setPicker(provinceBeanList as List<String>, cityBeanList2) //二级选择器
        pvOptions.show(if (flag == 1) tv_city_selected else tv_hometown_selected)
    }


    /**
     * The wheel position is stored directly as maritalStatus, so 0 means "不限" and resource entry k
     * is stored as k+1. The label is read from the same list.
     */
    private fun showMarrySituationDialog() {
        var marrySituationList = resources.getStringArray(R.array.maritalSituation).toMutableList()
        marrySituationList?.add(0, "不限")
        val dialog = WheelDialog()
        dialog.isCancelable = true
        dialog.setData(marrySituationList)
        dialog.setCancel("取消")
        dialog.setTitle("婚姻状况")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            mSearchCondition?.maritalStatus = dialog.getCurrentIndex()
            tv_marital_status_selected.text = marrySituationList[dialog.getCurrentIndex()]
            dialog.dismiss()
        }
        dialog.setOnItemSelectedListener { index, item ->
        }
        dialog.show(supportFragmentManager, "marrySituation")
    }

    /**
     * Unlike age, the education end wheel is a fixed full copy and is not narrowed by the start
     * choice. Setting mEduShown here makes confirm() write the indices even when this dialog is
     * cancelled.
     */
    private fun showEduDialog() {
        var eduList = resources.getStringArray(R.array.education).toMutableList()
        eduList?.add(0, "不限")
        var eduEndList = mutableListOf<String>()
        eduEndList.addAll(eduList)
        mStartEduIndex = 0
        mEndEduIndex = 0
        mEduShown = true
        val dialog = BothWheelDialog()
        dialog.isCancelable = true
        dialog.setStartData(eduList)
        dialog.setEndData(eduEndList)
        dialog.setCancel("取消")
        dialog.setTitle("学历")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            var edu = eduList[mStartEduIndex] + " - " + eduEndList[mEndEduIndex]
            tv_edu_bg_selected.text = if (edu == "不限 - 不限") "不限" else edu
            dialog.dismiss()
        }
        dialog.setOnItemStartSelectedListener { index, item ->
            mStartEduIndex = index
        }
        dialog.setOnItemEndSelectedListener { endIndex, endItem ->
            mEndEduIndex = endIndex
        }
        dialog.show(supportFragmentManager, "edu")
    }


    /**
     * Stores the wheel position as the constellation, with "不限" at 0, matching the list echoData
     * builds for display.
     */
    private fun showConstellationDialog() {
        var constellationList = resources.getStringArray(R.array.constellation).toMutableList()
        constellationList?.add(0, "不限")
        val dialog = WheelDialog()
        dialog.isCancelable = true
        dialog.setData(constellationList)
        dialog.setCancel("取消")
        dialog.setTitle("星座")
        dialog.setConfirm("确定")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            mSearchCondition?.constellation = dialog.getCurrentIndex()
            tv_constellation_selected.text = constellationList!![dialog.getCurrentIndex()]
            dialog.dismiss()
        }
        dialog.setOnItemSelectedListener { index, item ->
        }
        dialog.show(supportFragmentManager, "constellation")
    }

    companion object {
        /**
         * Opens this screen through its router path, with no extras.
         */
        fun launch() {
            ARouter.getInstance().build("/module_search/searchCondition").navigation()
        }
    }
}
