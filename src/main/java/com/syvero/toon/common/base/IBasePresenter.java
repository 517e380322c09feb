package com.syvero.toon.common.base;

/**
 * MVP 的 presenter，V 为它所服务的视图
 */
public interface IBasePresenter<V> {
    /**
     * 页面销毁时释放视图与数据
     */
    void onDestroyPresenter();
}
