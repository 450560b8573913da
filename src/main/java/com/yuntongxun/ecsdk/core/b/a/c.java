package com.yuntongxun.ecsdk.core.b.a;

import com.yuntongxun.ecsdk.platformtools.k;

/**
 * Callback bound to one b instance, fixed at construction.
 */
final class c implements k.a {
	final b a;

	c(b owner) {
		this.a = owner;
	}

	// delegates the callback to the enclosing instance
	@Override
	public final boolean a() {
		return b.access$4000(this.a);
	}
}
