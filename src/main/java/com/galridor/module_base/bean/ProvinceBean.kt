/*
 * Plain mutable nodes of a three-level region tree, with no-arg constructors so a JSON parser can
 * fill them; any list may be null when absent.
 */
package com.galridor.module_base.bean

/**
 * Province -> city -> area tree read from the bundled region JSON for the city pickers.
 */
class ProvinceBean(
    var id: String? = null,
    var name: String? = null,
    var cityList: MutableList<CityBean>? = null
) {
    class CityBean(
        var id: String? = null,
        var name: String? = null,
        var areaList: MutableList<AreaBean>? = null
    )

    class AreaBean(
        var id: String? = null,
        var name: String? = null
    )
}
