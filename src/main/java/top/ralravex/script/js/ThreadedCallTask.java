/*
 * Holds the arguments of one of two deferred calls in six shared Object fields and replays them
 * when run. Kind 0 is an HTTP request through Http.performRequest and kind 1 a confirm callback
 * through FloatDialogs.runConfirmCallback. Each constructor fixes kind and fills the fields in its
 * own layout, and run casts them back in that same layout, so a constructor and its branch must
 * change together.
 */
package top.ralravex.script.js;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.javascript.Callable;

import top.ralravex.script.js.floatDialogs.FloatDialog;
import top.ralravex.script.js.floatDialogs.FloatDialogs;

/**
 * 包装线程任务
 */
public final class ThreadedCallTask implements Runnable {
    /**
     * Set only by the constructors: 0 by the Http one and 1 by the FloatDialogs one.
     */
    public final int kind;
    public final Object owner;
    public final Object subject;
    /**
     * Typed Serializable because it must hold both a String body and an AtomicReference, and both
     * implement that interface.
     */
    public final Serializable payload;
    public final Object options;
    public final Callable callback;
    public final Object completion;

    /**
     * Layout for kind 0: owner is the Http, subject the URL, payload the body, options the header
     * map, callback the success callback and completion the error callback.
     */
    public ThreadedCallTask(Http http, String url, String data, Map headers, Callable callback, Callable errorCallback) {
        this.kind = 0;
        this.owner = http;
        this.subject = url;
        this.payload = data;
        this.options = headers;
        this.callback = callback;
        this.completion = errorCallback;
    }

    // 构造函数用于 FloatDialogs 的 runConfirmCallback
    public ThreadedCallTask(FloatDialogs floatDialogs, FloatDialog floatDialog, Callable callable, AtomicReference atomicReference, AtomicBoolean atomicBoolean, CountDownLatch latch) {
        // Layout for kind 1: owner is the FloatDialogs, subject the dialog, payload the
        // AtomicReference, options the AtomicBoolean and completion the CountDownLatch, all handed
        // on to runConfirmCallback.
        this.kind = 1;
        this.owner = floatDialogs;
        this.subject = floatDialog;
        this.callback = callable;
        this.payload = atomicReference;
        this.options = atomicBoolean;
        this.completion = latch;
    }

    @Override
    public final void run() {
        // Any kind other than 0 is read with the kind 1 layout.
        switch (this.kind) {
            case 0:
                Callable callable = this.callback;
                Callable errorCallback = (Callable) this.completion;
                Http.performRequest((Http) this.owner, (String) this.subject, (String) this.payload, (Map) this.options, callable, errorCallback);
                return;
            default:
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.options;
                CountDownLatch countDownLatch = (CountDownLatch) this.completion;
                FloatDialog floatDialog = (FloatDialog) this.subject;
                AtomicReference atomicReference = (AtomicReference) this.payload;
                FloatDialogs.runConfirmCallback((FloatDialogs) this.owner, floatDialog, this.callback, atomicReference, atomicBoolean, countDownLatch);
                return;
        }
    }
}
