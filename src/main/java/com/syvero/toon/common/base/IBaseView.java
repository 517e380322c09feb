/*
 * The view side of the MVP pair; it receives its presenter of type P through setPresenter.
 */
package com.syvero.toon.common.base;

/**
 * MVP 的视图
 */
public interface IBaseView<P> {
    void setPresenter(P presenter);
}
