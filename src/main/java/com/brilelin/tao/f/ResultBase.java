package com.brilelin.tao.f;

// code:
// 100 - success.
// anything else - failure.
public class ResultBase {
	/**
	 * Starts at 0, so a result counts as failure until something sets it to 100.
	 */
	public int code = 0;
}
