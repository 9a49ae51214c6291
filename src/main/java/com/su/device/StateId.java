/*
 * State ids with the same values as Device's STATEID constants.
 */
package com.su.device;

/**
 * 状态定义的属性常数接口
 * 
 */

public interface StateId
{

	int OFF = 0;
	
	int OPEN = 1;

	int CLOSE = 2;
	
	int STOP = 3;
}
