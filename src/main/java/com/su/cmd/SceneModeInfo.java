/*
 * Hashtable from Integer keys to String values, so its methods are synchronized and reject null
 * keys or values.
 */
package com.su.cmd;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 情景模式内容
 */
public class SceneModeInfo extends Hashtable<Integer, String> implements
		Serializable {

	private static final long serialVersionUID = 5L;

}
