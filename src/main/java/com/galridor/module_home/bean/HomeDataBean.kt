/*
 * Mutable holder that fastjson fills from a home-feed reply; every list starts empty, so a key
 * missing from the reply leaves an empty list rather than null.
 */
package com.galridor.module_home.bean

import com.galridor.module_base.bean.User

/**
 * One page of the home feed from /member/main/page: the user cards, and the VIP strip and adverts
 * shown above them.
 */
class HomeDataBean {
    var list: MutableList<User> = ArrayList()
    var vip: MutableList<User> = ArrayList()
    var advertisement: MutableList<AdvertisementBean> = ArrayList()

    /**
     * One advert tile; photo is the image URL.
     */
    class AdvertisementBean {
        var photo: String? = null
    }
}
