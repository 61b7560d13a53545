/*
 * Carries a typed payload alongside the status code inherited from ResultBase.
 */
package com.brilelin.tao.f;

public final class Result<T> extends ResultBase {
	public T value;
}
