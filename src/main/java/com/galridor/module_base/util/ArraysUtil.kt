/*
 * Loads the option lists for profile fields (smoking, drinking, education, marriage, children, car
 * or house, family rank, parents, dating mode) from string-array resources. Each call returns a
 * new mutable list in the array's declared order, so callers can add or remove items without
 * changing the resource or other callers' lists. Indexes from a picker map back to the same
 * position in the resource array.
 */
package com.galridor.module_base.util

import android.content.Context
import com.galridor.module_base.R

object ArraysUtil {
    /**
     * 吸烟状况
     */
    fun getSmokingList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.smokingStatus).toMutableList()
    }

    /**
     * 喝酒状况
     */
    fun getDrinkingList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.drinking).toMutableList()
    }

    /**
     * 学历
     */
    fun getEducationList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.education).toMutableList()
    }

    /**
     * 婚姻状况
     */
    fun getMarryList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.maritalSituation).toMutableList()
    }

    /**
     * 子女状况
     */
    fun getChildList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.childSituation).toMutableList()
    }

    /**
     * 是否有汽车、房子
     */
    fun getCarList(context: Context): MutableList<String> {
        // There is no separate house getter, so this one carHouse array serves both the car
        // question and the house question.
        return context.resources.getStringArray(R.array.carHouse).toMutableList()
    }

    /**
     * 家中排行
     */
    fun getFamilyRankList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.familyRank).toMutableList()
    }

    /**
     * 父母生活状况
     */
    fun getParentSituationList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.parentSituation).toMutableList()
    }

    /**
     * 恋爱模式数据
     */
    fun getDatingModeList(context: Context): MutableList<String> {
        return context.resources.getStringArray(R.array.datingMode).toMutableList()
    }
}
