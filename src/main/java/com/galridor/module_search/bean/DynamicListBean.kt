/*
 * Holds a dynamics list response made of two nullable lists. One, cert, holds user profiles with
 * status flags, and the other holds dynamic entries, each with counters, an author and an optional
 * video and photos.
 */
package com.galridor.module_search.bean

import com.galridor.module_base.bean.User

class DynamicListBean {
    var cert: List<CertBean>? = null
    var list: List<ListBean>? = null

    class ListBean {
        var content: String? = null
        var dynamicId = 0
        var gmtCreate: Long = 0
        var likeNum = 0
        var likeStatus = 0
        var lookNum = 0
        var replyNum = 0
        var starStatus = 0
        var type = 0
        var user: User? = null
        var video: VideoBean? = null
        var photos: List<String>? = null
        /**
         * Unlike the counters above it is nullable; its default is 0.
         */
        var itemType: Int? = 0

        class VideoBean {
            var coverUrl: String? = null
            var url: String? = null
        }
    }

    /**
     * Primitive fields default to 0, so a missing status reads as 0 and never as null.
     */
    class CertBean {
        var age = 0
        var avatarUrl: String? = null
        var buyCarStatus = 0
        var buyHouseStatus = 0
        var city: String? = null
        var constellation: String? = null
        var educationStatus = 0
        var exDateOfMarri: String? = null
        var gender = 0
        var heartStatus = 0
        var height = 0
        var identityStatus = 0
        var introduce: String? = null
        var nickname: String? = null
        var occuStatus = 0
        var userId: String? = null
        var vipStatus = 0
    }
}
