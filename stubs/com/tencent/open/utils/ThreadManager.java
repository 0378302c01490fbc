// Stand-in for Tencent's com.tencent.open.utils.ThreadManager (Tencent QQ open SDK): runs work on a
// background network thread, one task after another.
package com.tencent.open.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadManager {
	private static final ExecutorService sNetWorkExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadManager-network");
			t.setDaemon(true);
			return t;
		}
	});

	public static void executeOnNetWorkThread(Runnable task) {
		sNetWorkExecutor.execute(task);
	}
}
