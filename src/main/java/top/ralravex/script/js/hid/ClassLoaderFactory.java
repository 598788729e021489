/*
 * Thin static wrappers that construct Android's two dex class loaders: one reads a dex path and
 * searches it before its parent, the other reads dex bytes from memory; warmUp does nothing.
 */
package top.ralravex.script.js.hid;

import dalvik.system.DelegateLastClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public abstract class ClassLoaderFactory {

	public static DelegateLastClassLoader createDelegateLoader(ClassLoader parent, String dexPath) {
		return new DelegateLastClassLoader(dexPath, parent);
	}

	public static InMemoryDexClassLoader createInMemoryLoader(ByteBuffer[] buffers, ClassLoader parent) {
		return new InMemoryDexClassLoader(buffers, parent);
	}

	public static void warmUp() {
	}
}
