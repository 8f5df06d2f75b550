/*
 * Lets ARouter turn beans to and from fastjson text when they are passed between routes; the route
 * path is what registers it as ARouter's SerializationService.
 */
package com.galridor.module_base.bean

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.fastjson.JSON
import java.lang.reflect.Type

/**
 * ARouter's object serializer: `withObject(...)` and the Autowired injectors pass beans as fastjson
 * text.
 */
@Route(path = "/custom/json")
class JsonSerializationService : SerializationService {

    /**
     * Nothing to set up; fastjson is used through its static JSON entry.
     */
    override fun init(context: Context?) {}

    override fun object2Json(instance: Any?): String = JSON.toJSONString(instance)

    override fun <T : Any?> json2Object(input: String?, clazz: Class<T>?): T = JSON.parseObject(input, clazz)

    /**
     * Takes a reflected Type, so generic targets such as a list of beans can be parsed;
     * json2Object only takes a Class.
     */
    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T = JSON.parseObject(input, clazz)
}
