/*
 * Shows a paged list of letter templates from the server, adds a new template typed into a text
 * field, and saves the checked one. initView wires the buttons and pull-to-refresh, then makes the
 * first getPaperModels call. Each list response either builds the adapter when no items are held
 * yet, or merges into sampleLettersList and notifies the adapter. The refresh, load-more and
 * response handlers share pageIndex, and addSampleLetter, the row click and saveSampleLetter all
 * read or move the adapter's currentCheck.
 */
package com.galridor.module_mine.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.selector.util.StatusBarUtil
import com.hzy.utils.toast
import com.qiniu.android.utils.StringUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.SampleLetterBean
import com.galridor.module_base.recyclerview.ItemDecoration
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.InputMethodUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_set_letters_sample.*
import kotlinx.android.synthetic.main.item_rv_letter_sample.view.*

class SetLettersSampleActivity : BaseActivity(), View.OnClickListener {

    // Runs at construction, before onCreate, and sets the static default header and footer
    // creators, so they apply to every SmartRefreshLayout built afterwards, not just this
    // screen's.
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white) //全局设置主题颜色
            ClassicsHeader(context).setFinishDuration(100)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }

    companion object {
        /**
         * Opens this screen by route path rather than by Intent, so the string must match the path
         * the screen is registered under.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/setLettersSample").navigation()
        }
    }

    // After the adapter exists, this object is also the adapter's data, so items are added or
    // cleared in place and the variable is reassigned only before the adapter is built.
    var sampleLettersList = mutableListOf<SampleLetterBean>()
    lateinit var mAdapter: SampleLetterAdapter
    // Starts at 1. Load-more increments it, refresh resets it, and a failed load-more decrements
    // it.
    var pageIndex = 1

    override fun initLayout(): Int {
        return R.layout.activity_set_letters_sample
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        btn_add_letter.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        btn_save.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))

        rv_sample_letters.layoutManager = LinearLayoutManager(this)
        rv_sample_letters.itemAnimator = DefaultItemAnimator()
        rv_sample_letters.addItemDecoration(ItemDecoration(1, resources.getColor(R.color.color_e5e5e5, null), 2))
        // Hides the keyboard on any touch of the list; returning false leaves the touch to the
        // RecyclerView, so scrolling and row clicks still work.
        rv_sample_letters.setOnTouchListener { _, _ ->
            InputMethodUtil.hideKeyboard(et_add_letter_info)
            false
        }
        // A first page shorter than the screen then does not trigger load-more by itself.
        refresh_layout.setEnableLoadMoreWhenContentNotFull(false)
        refresh_layout.setOnRefreshListener {
            // A refresh restarts from page 1, like the first load; pageIndex == 1 is what the
            // response handlers use to tell a refresh from a load-more.
            pageIndex = 1
            getPaperModels()
        }
        refresh_layout.setOnLoadMoreListener {
            // Incremented before the request; onRequestError undoes this if the page fails.
            pageIndex++
            getPaperModels()
        }
        getPaperModels()
    }

    private fun getPaperModels() {
        RequestUtil(this, RequestParamsUtil(this).paperModel(pageIndex))
                .sendRequest("paperModel", object : RequestUtil.IRequestListener {
            override fun onRequestError(code: Int?) {
                // On error the refresh or load-more indicator is finished as failed, and a failed
                // load-more steps pageIndex back so the next pull asks for the same page.
                if (pageIndex == 1) {
                    refresh_layout.finishRefresh(false)
                } else {
                    pageIndex--
                    refresh_layout.finishLoadMore(false)
                }
            }

            override fun onRequestSuccess(data: String) {
                // An empty response body marks the end of paging; the indicator is finished on
                // this path too.
                if (TextUtils.isEmpty(data)) {
                    if (pageIndex == 1) {
                        refresh_layout.finishRefresh(true)
                    } else {
                        refresh_layout.finishLoadMore(true)
                    }
                    refresh_layout.setNoMoreData(true)
                } else {
                    val list = JSON.parseArray(data, SampleLetterBean::class.java)
                    // The branch depends on whether items are already held, not on pageIndex. The
                    // first non-empty response builds the adapter; after that, a refresh with 5
                    // items held clears them and adds the new page, while a load-more appends.
                    if (sampleLettersList.size > 0) {
                        if (pageIndex == 1) {
                            sampleLettersList.clear()
                            refresh_layout.finishRefresh(true)
                        } else {
                            refresh_layout.finishLoadMore(true)
                        }
                        sampleLettersList.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        // The parsed list itself becomes the backing list, and createAdapter wraps
                        // it.
                        sampleLettersList = list
                        createAdapter()
                    }
                }
            }

        })
    }

    /** Builds the adapter over sampleLettersList and shows it. */
    private fun createAdapter() {
        // The adapter gets the same list object as sampleLettersList, so later changes to that
        // list show after notifyDataSetChanged.
        mAdapter = SampleLetterAdapter(this@SetLettersSampleActivity, R.layout.item_rv_letter_sample, sampleLettersList)
        rv_sample_letters.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            // Only the new index is stored, so the whole list is redrawn to uncheck the previously
            // checked row.
            override fun onItemClick(position: Int) {
                mAdapter.currentCheck = position
                mAdapter.notifyDataSetChanged()
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_add_letter -> {
                addSampleLetter()
            }
            R.id.btn_save -> {
                saveSampleLetter()
            }
        }
    }

    /**
     * 添加小书信范本
     */
    private fun addSampleLetter() {
        val addLetterInfo = et_add_letter_info?.text.toString()
        // Rejects empty or whitespace-only text; for example "   " trims to empty, shows the
        // toast, and sends nothing.
        if (StringUtils.isNullOrEmpty(addLetterInfo) || addLetterInfo.trim().isEmpty()) {
            "请输入有效的小书信范本，再点击保存按钮".toast(this, 0)
            return
        }
        RequestUtil(this, RequestParamsUtil(this).addPaperModel(addLetterInfo))
                .sendRequest("addPaperModel", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                "添加成功".toast(this@SetLettersSampleActivity, 0)
                // The new item is built locally instead of reloading the list. The response body
                // is read as its modelId, and toInt throws if that body is not an integer.
                val bean = SampleLetterBean()
                bean.content = addLetterInfo
                bean.type = 1
                bean.modelId = data.toInt()
                // The new item goes to index 0, so the selected item moves down one place and
                // currentCheck follows it.
                sampleLettersList.add(0, bean)
                // With no adapter yet, the list holds only this item, and createAdapter picks
                // currentCheck from selectedStatus.
                if (::mAdapter.isInitialized) {
                    mAdapter.currentCheck = mAdapter.currentCheck + 1
                    mAdapter.notifyDataSetChanged()
                } else {
                    createAdapter()
                }
                // The field is cleared only on success, so a failed add keeps the typed text.
                et_add_letter_info.setText("")
            }

            override fun onRequestError(code: Int?) {
            }

        })
    }

    /**
     * 保存小书信范本
     */
    private fun saveSampleLetter() {
        // Uses the index of the checked row; nothing is sent until mAdapter is built and the
        // index is within the list.
        if (!::mAdapter.isInitialized || mAdapter.currentCheck !in sampleLettersList.indices) {
            return
        }
        // Sends the checked item's modelId as a string.
        val modelId = sampleLettersList[mAdapter.currentCheck].modelId.toString()
        RequestUtil(this, RequestParamsUtil(this).configPaperModel(modelId))
                .sendRequest("configPaperModel", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                "保存成功".toast(this@SetLettersSampleActivity, 0)
                // The screen closes only after the save succeeds; an error leaves it open with
                // nothing shown.
                this@SetLettersSampleActivity.finish()
            }

            override fun onRequestError(code: Int?) {
            }

        })
    }

    class SampleLetterAdapter(context: Context, var res: Int, var data: MutableList<SampleLetterBean>) : BaseAdapter<SampleLetterBean>(context, res, data) {

        /**
         * Defaults to 0, so the first row shows as checked when no item has selectedStatus 1.
         */
        var currentCheck = 0

        /**
         * Takes the first item with selectedStatus == 1; for statuses [0, 1, 1], currentCheck
         * becomes 1.
         */
        init {
            for (i in 0 until data.size) {
                if (data[i].selectedStatus == 1) {
                    currentCheck = i
                    break
                }
            }
        }

        override fun convert(holder: BaseHolder, position: Int) {
            // At most one row is checked: the one at currentCheck. If currentCheck is outside the
            // list, no row is checked.
            holder.itemView.cb_letter_check.isChecked = currentCheck == position
            holder.itemView.tv_sample_letter_info.text = data[position].content
        }

    }

}
