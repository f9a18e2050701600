/*
 * Single-method listener that receives an int result.
 */
package com.taldetor.bigsubsidy.callback;

public interface ResultCallback {
	void onResult(int result);
}
