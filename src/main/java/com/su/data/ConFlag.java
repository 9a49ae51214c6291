/*
 * Three-valued status flag: not yet determined, succeeded, or failed.
 */
package com.su.data;

public enum ConFlag {
	UNKNOWN, SUCCESS, FAILED
}
