/*
 * Lets a user submit a property certificate and a city for review. A picked photo is compressed
 * and uploaded to Qiniu, and the returned key is posted with the chosen city id to the houseAuth
 * endpoint. initView wires the clicks, prefills the screen from the injected user and builds a
 * province/city tree from the province.json asset for the picker. The picker sets selectCityId,
 * while onActivityResult and uploadImageToQiNiu set mImageFileName; commitAuth refuses to send
 * until both are set. On success a SYNC_USER_INFO event is posted, and the activity finishes when
 * the dialog button is tapped.
 */
package com.galridor.module_mine.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.hzy.request.Request
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.ProvinceBean
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.GetJsonDataUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_house_auth.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import com.galridor.module_base.code.ErrorCode

class HouseAuthActivity : BaseActivity(),View.OnClickListener {

    /**
     * Filled by ARouter.inject in initView from the "user" extra. initData reads it to prefill the
     * screen and skips all prefill while it is null.
     */
    @JvmField
    var user: User? = null

    /**
     * Upload progress dialog, created anew for each picked image in onActivityResult. It is
     * dismissed when the Qiniu upload completes or is skipped.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Qiniu key of the uploaded certificate. It is reset to null when a new image is picked and
     * set only on a successful upload, so commitAuth blocks while an upload is pending or has
     * failed.
     */
    private var mImageFileName: String? = null

    /**
     * Provinces that have a child entry in the asset, in sorted id order. It is reassigned to
     * provinceBeanList2 whenever the picker selection changes.
     */
    private var provinceBeanList: MutableList<ProvinceBean> = mutableListOf()

    /**
     * After initCityData it holds the cities of every province together. The picker's change
     * listener replaces it with a copy of one province's cities.
     */
    private var cityBeanList: MutableList<ProvinceBean.CityBean> = mutableListOf()

    /**
     * Flat list of every district of every city, filled in initCityData.
     */
    private var areaBeanList: MutableList<ProvinceBean.AreaBean> = mutableListOf()

    /**
     * Same provinces as provinceBeanList, in picker order. onOptionsSelect indexes it with
     * options1, and its cityList with option2.
     */
    private val provinceBeanList2: MutableList<ProvinceBean> = mutableListOf()

    /**
     * Second picker column: entry i holds the city names of provinceBeanList2[i], in the same
     * order as that province's cityList.
     */
    private val cityBeanList2: MutableList<MutableList<String>> = mutableListOf()

    /**
     * Receives district name lists in initCityData. setPicker is called without it, so the picker
     * shows only province and city.
     */
    private val areaBeanList2: MutableList<MutableList<List<String>>> = mutableListOf()

    /**
     * Id of the city chosen in the picker. commitAuth sends it as "address" and stops with a
     * prompt while it is empty.
     */
    private var selectCityId: String? = null



    override fun initLayout(): Int {
        return R.layout.activity_house_auth
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before initData, which reads the injected user.
        ARouter.getInstance().inject(this)
        // Each listener is obtained from DotOnclickListener with this activity passed in, and
        // onClick dispatches on the view id.
        rlSelectHouseCert.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ivAdd.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvCommitAuth.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvHouseAddress.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        initQiNiuConfig()
        initData()
        // Parses the asset synchronously during setup, so the picker lists are filled before the
        // address view can be tapped.
        initCityData()
    }

    private fun initData(){
        if(user != null){
            tvHouseAddress.text = user?.buyHouseCity?: ""
            // Only the first certificate photo is previewed.
            if(user?.buyHouseCertPhotos != null && user?.buyHouseCertPhotos!!.isNotEmpty()){
                GlideUtil.loadImage(applicationContext,user?.buyHouseCertPhotos!![0],ivHouseCert)
            }
            // The audit reason panel is shown only when buyHouseStatus equals 2, with
            // buyHouseAuditReason as its text. A missing or other status hides it.
            llTips2.visibility = if(user?.buyHouseStatus != null && user?.buyHouseStatus == 2) {
                tvTips.text = user?.buyHouseAuditReason
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // Every branch is guarded by FastClickUtil, so a rapid repeat tap does nothing.
        when(v?.id){
            R.id.rlSelectHouseCert,R.id.ivAdd -> {
                if(!FastClickUtil.isFastClick()){
                    // The picked image comes back through onActivityResult, which starts the
                    // upload.
                    CameraUtil.choosePicture(this,false,false,1)
                }
            }
            R.id.tvHouseAddress -> {
                if(!FastClickUtil.isFastClick()) {
                    showCityDialog()
                }
            }
            R.id.tvCommitAuth -> {
                if(!FastClickUtil.isFastClick()){
                    commitAuth()
                }
            }
            else -> {

            }
        }
    }

    /**
     * province.json maps a parent id to an object of child id → name. The object under key 100000
     * gives the provinces, each province id is looked up for its cities, and each city id for its
     * districts.
     */
    private fun initCityData(){
        val data = JSON.parseObject(GetJsonDataUtil().getJson(this, "province.json"))
        val countryJson = JSON.parseObject(data.getString("100000"))
        // Sorting by key gives a fixed picker order; ids compare as strings, not numbers.
        val countryTreeMap = countryJson.toSortedMap()
        for (countryEntry in countryTreeMap.entries) {
            val countryId = countryEntry.key
            val countryName = countryEntry.value as String
            val provinceBean = ProvinceBean()
            provinceBean.id = countryId
            provinceBean.name = countryName
            val provinceJson = JSON.parseObject(data.getString(countryId))
            // An entry with no child object is skipped entirely. This keeps provinceBeanList2 and
            // cityBeanList2 the same length and aligned by index.
            if (provinceJson != null) {
                val provinceTreeMap = provinceJson.toSortedMap()
                val cityBeans = mutableListOf<ProvinceBean.CityBean>()
                val cityChooses = mutableListOf<String>()
                val areaChooses = mutableListOf<List<String>>()
                for (provinceEntry in provinceTreeMap.entries) {
                    val provinceId = provinceEntry.key
                    val provinceName = provinceEntry.value as String
                    val cityBean = ProvinceBean.CityBean()
                    cityBean.id = provinceId
                    cityBean.name = provinceName
                    val cityJson = JSON.parseObject(data.getString(provinceId))
                    // A city with no district object keeps areaList unset but is still added to
                    // the picker lists.
                    if (cityJson != null) {
                        val cityTreeMap = cityJson.toSortedMap()
                        val districtBeans = mutableListOf<ProvinceBean.AreaBean>()
                        val districtChooses = mutableListOf<String>()
                        for (cityEntry in cityTreeMap.entries) {
                            val cityId = cityEntry.key
                            val cityName = cityEntry.value as String
                            val districtBean = ProvinceBean.AreaBean()
                            districtBean.id = cityId
                            districtBean.name = cityName
                            districtChooses.add(cityName)
                            districtBeans.add(districtBean)
                            areaBeanList.add(districtBean)
                        }
                        areaChooses.add(districtChooses)
                        cityBean.areaList = districtBeans
                        areaBeanList2.add(areaChooses)
                    }
                    cityChooses.add(provinceName)
                    cityBeans.add(cityBean)
                    cityBeanList.add(cityBean)
                }
                // Added in step with provinceBeanList2 below, so cityBeanList2[i] belongs to
                // provinceBeanList2[i].
                cityBeanList2.add(cityChooses)
                provinceBean.cityList = cityBeans
                provinceBeanList.add(provinceBean)
                provinceBeanList2.add(provinceBean)
            }
        }
    }

    private fun showCityDialog(){
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override
            // options3 is not read, since only two columns are given to the picker.
            fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // option2 is an index within the selected province, so the city is resolved
                // against that province's own city list.
                val cityBean = provinceBeanList2[options1].cityList!![option2]
                selectCityId = cityBean.id!!
                // Province and city names are joined with no separator, e.g. a province name
                // followed directly by a city name.
                tvHouseAddress.text = provinceBeanList[options1].name + cityBean.name
            }
        }).setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
            override
            fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                val str = "options1: $options1\noptions2: $options2\noptions3: $options3"
                provinceBeanList = provinceBeanList2
                // Narrows cityBeanList to the chosen province's cities.
                cityBeanList = provinceBeanList2[options1].cityList!!.toMutableList()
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
                .setTitleBgColor(resources.getColor(R.color.black))//标题背景颜色
                .setBgColor(resources.getColor(R.color.white))//滚轮背景颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false,false,false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(true)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build<Any>()

        // Only the province and city columns are supplied; the district column is not.
        pvOptions.setPicker(provinceBeanList, cityBeanList2)
        pvOptions.show(tvHouseAddress)
    }

    private fun commitAuth(){
        // Checks run in order, city first and then the uploaded image. Each one shows a prompt and
        // returns without sending.
        if(TextUtils.isEmpty(selectCityId)){
            centerShowWithGreyBg("请选择房产地址")
            return
        }
        if(TextUtils.isEmpty(mImageFileName)){
            centerShowWithGreyBg("请上传证件")
            return
        }
        val authToken = UserUtil.getAuthToken(this)
        // Without an auth token nothing is sent and no message is shown.
        authToken?.let {
            // A new ApiService client is built for each submit.
            val payApiService = Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)
            params["address"] = selectCityId!!
            // certPhotos is sent as a one-element array holding the Qiniu key, not the local path.
            val photosArray = arrayOf(mImageFileName!!)
            params["certPhotos"] = photosArray
            val postBody = ParamsUtil.packageParams(params)
            // A local dialog, separate from mLoadingDialog; it is dismissed in onError or onNext.
            val loadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()
            loadingDialog.show()
            // The request runs on the io scheduler and its callbacks run on the main thread, so
            // views and dialogs can be touched inside them.
            payApiService.houseAuth(authToken, postBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {

                        }

                        override fun onError(e: Throwable) {
                            loadingDialog.dismiss()
                            // An HTTP error status shows the raw error body text. Any other
                            // failure shows the network prompt.
                            if(e is HttpException){
                                val errorBody = e.response().errorBody()
                                val errorMsg = errorBody?.string()
                                this@HouseAuthActivity.centerShowWithGreyBg(errorMsg!!)
                            } else {
                                this@HouseAuthActivity.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onNext(t: ResponseBody) {
                            loadingDialog.dismiss()
                            val jsonObj = JSON.parseObject(t.string())
                            // A "code" equal to ErrorCode.OK counts as accepted; otherwise the
                            // server's "message" is toasted and the screen stays open.
                            if(jsonObj.getIntValue("code") == ErrorCode.OK){
                                DialogUtil.showSingleBtnDialog(this@HouseAuthActivity,"亲爱的橙子，您的房产认证信息已上传成功，请等待审核",object: View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        // The activity closes only when the dialog button is
                                        // tapped.
                                        finish()
                                    }
                                })

                                // Posted right after the dialog is shown, without waiting for the
                                // tap.
                                EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO,null))
                            } else {
                                val message = jsonObj.getString("message")
                                message.toast(this@HouseAuthActivity)
                            }

                        }

                        override fun onSubscribe(d: Disposable) {

                        }
                    })
        }
    }


    /**
     * 上传图片到七牛
     */
    private fun uploadImageToQiNiu(imagePath: String){
        // The storage key is built by QiNiuUtil from the local path.
        val fileName = QiNiuUtil.createFileName(this, imagePath)
        val token = UserUtil.getQiNiuToken(this)
        // The upload is skipped silently if the path is empty, the file is gone or there is no
        // Qiniu token. In that case the loading dialog opened in onActivityResult is
        // dismissed.
        if(!TextUtils.isEmpty(imagePath) && File(imagePath).exists() && !TextUtils.isEmpty(token)){
            // A new UploadManager is built for each upload. The handler receives the key, the
            // ResponseInfo and the server JSON once the upload ends.
            initQiNiuConfig().put(File(imagePath),fileName,token,object: UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?,response: JSONObject?) {
                    mLoadingDialog?.dismiss()
                    if(info!!.isOK){
                        // Only a successful upload stores the key, which lets commitAuth proceed.
                        mImageFileName = key
                    }else{
                        // On failure the server response is toasted, or the ResponseInfo text when
                        // there is no response.
                        val json = response?.toString() ?: info.toString()
                        json.toast(this@HouseAuthActivity)
                    }
                }
            },null)
        } else {
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * 七牛上传配置
     */
    private fun initQiNiuConfig(): UploadManager {
        // Chunk size and put threshold are given in bytes: 512 * 1024 = 524288 and 1024 * 1024 =
        // 1048576. HTTPS is enabled, and the timeouts are passed as 10 and 60.
        val config = Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .recorder(null)
                .recorder(null,null)
                .build()
        return UploadManager(config,3)
    }

    /**
     * 获取文件路径
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a media selector result for the media request is handled; any other code pair is
        // ignored.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            //获取照片，视频原图path的方式
            val resultList = MediaSelector.obtainMediaFile(data)
            //显示选中的照片
            GlideUtil.loadImage(applicationContext,resultList!![0].filePath!!,ivHouseCert)
            // The add button is hidden once an image is chosen; rlSelectHouseCert still allows
            // picking again.
            ivAdd.visibility = View.GONE
            // Clearing the old key blocks commitAuth until the new upload succeeds.
            mImageFileName = null
            mLoadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("上传中...")
                    .create()
            mLoadingDialog!!.show()
            val imagePath = resultList[0].filePath!!
            // The compressed copy is uploaded, and uploadImageToQiNiu checks that its path exists.
            val compressImagePath = BitmapUtil.compressImage(imagePath)
            uploadImageToQiNiu(compressImagePath)
        }
    }

    companion object {
        /**
         * Navigates by the ARouter path alone, with no user extra attached.
         */
        fun launch(){
            ARouter.getInstance().build("/module_mine/houseAuth").navigation()
        }
    }


}
