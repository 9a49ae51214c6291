/*
 * Base class for screens that registers each instance with ApplicationManager on create and on
 * start, so the manager tracks the most recently started screen.
 */
package com.su.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 视图超类
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!ApplicationManager.getInstance().register(this, new Handler())) //向管理器注册自己，其包括添加activity和判断是否需要跳转到初始化页面
            finish();
    }

    @Override
    public void onStart() {
        // The result is ignored here, so the redirect to the initial screen happens only from
        // onCreate.
        ApplicationManager.getInstance().register(this, new Handler());
        super.onStart();
    }
}
