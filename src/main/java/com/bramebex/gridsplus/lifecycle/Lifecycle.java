/*
 * Declares a start and stop pair for components that run on demand.
 */
package com.bramebex.gridsplus.lifecycle;

/**
 * @Title: 生命周期接口
 */
public interface Lifecycle {

    void start();
    void stop();
}
