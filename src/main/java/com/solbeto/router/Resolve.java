/*
 * Single-method callback that receives the value of an asynchronous result.
 */
package com.solbeto.router;

/**
 * 异步结果的回调
 */
public interface Resolve<T> {
    void call(T t);
}
