/*
 * Single-method callback, so an anonymous class can supply the handling.
 */
package com.su.speech.iflytek;

// 上传结果的监听器
public interface UploadListener {
	void onResult(int result);
}
