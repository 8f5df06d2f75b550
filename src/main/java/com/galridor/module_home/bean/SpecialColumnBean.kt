/*
 * Mutable holder for the featured-column reply, where each column carries its members' id,
 * nickname and avatar.
 */
package com.galridor.module_home.bean

/**
 * The featured columns of the find tab from /member/spcolumn/list; type is a SpecialColumnType
 * name and tip the text of its question-mark dialog.
 */
class SpecialColumnBean {
    var list: MutableList<ListBean> = ArrayList()

    class ListBean {
        // Both strings start empty rather than null, so a column without them still reads as text.
        var type: String = ""
        var tip: String = ""
        var memberList: List<MemberListBean> = ArrayList()

        class MemberListBean {
            var userId: String? = null
            var nickname: String? = null
            var avatarUrl: String? = null
        }
    }
}
