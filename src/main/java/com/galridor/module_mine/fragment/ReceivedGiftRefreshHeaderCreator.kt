/*
 * Creates the pull-down header for each SmartRefreshLayout once registered as the default header
 * creator. Each call also sets that layout's primary colours to white and black, then returns a
 * classic header that finishes in 100 ms.
 */
package com.galridor.module_mine.fragment

import android.content.Context

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_mine.R

class ReceivedGiftRefreshHeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            layout.setPrimaryColorsId(R.color.white, R.color.black) //全局设置主题颜色
            return ClassicsHeader(context).setFinishDuration(100) //指定为经典Header
        }
    }
