/*
 * Lifecycle contract for ad handlers: loading, teardown and dismissal.
 */
package com.selvirel.monkey;

//廣告生命週期
public interface AdLifecycle {

    void load();
    void destroy();
    void onDismiss();
}
