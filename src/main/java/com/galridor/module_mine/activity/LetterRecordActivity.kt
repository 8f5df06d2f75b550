/*
 * Shows sent and received letter records as two tabs that share one frame. Two LetterRecordAdapter
 * instances are built once, with the values 1 and 2. Each radio change builds a new
 * ImRecordListFragment and puts it into frameLayout in place of the current one. That fragment is
 * paired with the adapter for the chosen tab, so both sent fragments get the same adapter object.
 */
package com.galridor.module_mine.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tendcloud.dot.DotGroupRadioOnCheckedChangeListener
import com.galridor.module_base.IMRecordEnum
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.fragment.ImRecordListFragment
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.LetterRecordAdapter

import kotlinx.android.synthetic.main.activity_letter_record.*

/**
 * 信件记录
 */
class LetterRecordActivity : BaseActivity() {

    private lateinit var mSendLetterRecordAdapter: LetterRecordAdapter
    private lateinit var mReceivedRecordAdapter: LetterRecordAdapter

    override fun initLayout(): Int = R.layout.activity_letter_record

    override fun initView(savedInstanceState: Bundle?) {
        mSendLetterRecordAdapter = LetterRecordAdapter(this, R.layout.item_letter_record, mutableListOf(), 1)
        mReceivedRecordAdapter = LetterRecordAdapter(this, R.layout.item_letter_record, mutableListOf(), 2)

        // rb1 is checked before the listener is attached, so the listener does not fire here, and
        // the first fragment must be loaded explicitly on the next line.
        rb1.isChecked = true
        switchFragment(ImRecordListFragment(IMRecordEnum.IM_SEND_LETTER_RECORD, mSendLetterRecordAdapter))

        rg.setOnCheckedChangeListener(DotGroupRadioOnCheckedChangeListener.getOnCheckChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    switchFragment(ImRecordListFragment(IMRecordEnum.IM_SEND_LETTER_RECORD, mSendLetterRecordAdapter))
                }

                R.id.rb2 -> {
                    switchFragment(ImRecordListFragment(IMRecordEnum.IM_RECEIVER_LETTER_RECORD, mReceivedRecordAdapter))
                }
            }
        })
    }

    private fun switchFragment(fragment: Fragment) {
        // replace removes whatever fragment frameLayout holds, so only one record list is attached
        // at a time.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }
}
