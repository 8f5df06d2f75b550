/*
 * Holds a view and model pair. attach stores the view, builds the model and then calls initData,
 * so initData can use both. detach clears both references.
 */
package com.galridor.module_base.activity

/**
 * mvp的presenter基类
 */

abstract class BaseMVPPresenter<V, M> {
    var view: V? = null
        protected set
    protected var model: M? = null

    fun attach(view: V) {
        this.view = view
        model = createModel()
        initData()
    }

    fun detach() {
        view = null
        model = null
    }

    protected abstract fun createModel(): M

    protected abstract fun initData()
}
