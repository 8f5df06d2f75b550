/*
 * Feeds a ViewPager with full-screen zoomable photos, one PhotoView per entry in mData, created on
 * demand and removed when the pager discards a page. Deleting an entry calls notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, the pager then rebuilds every page and the
 * deleted photo disappears.
 */
package com.galridor.module_mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.github.chrisbanes.photoview.PhotoView
import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_mine.R

class PreviewImageAdapter(var mData:MutableList<String>) : PagerAdapter(){
    override fun isViewFromObject(view: View, obj: Any): Boolean {
       return view == obj
    }

    override fun getCount(): Int {
       return mData.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //创建View背景View对象，返回值必须实现重写isViewFromObject特性
        LayoutInflater.from(container.context).inflate(R.layout.item_preview_image,container,false)

        var photoView=PhotoView(container.context)
        // Layout params are read after addView because the container assigns them during addView;
        // on a newly created view they are null.
        container.addView(photoView)
        //设置图片显示的宽高
        var layoutParams=photoView.layoutParams
        layoutParams.width = ScreenUtil.screenWidth(container.context)
        layoutParams.height = ScreenUtil.screenHeight(container.context)
        photoView.layoutParams=layoutParams
        //加载图片
        GlideUtil.loadImage(container.context,mData[position],photoView,false)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        //移除View
        (container).removeView(obj as View)
    }
    fun deletePositionData(position:Int){
        // Removes by value, so with duplicate entries the first equal one is removed, which may
        // not be the one at position.
        mData.remove(mData.get(position))
        notifyDataSetChanged()
    }



    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

}
