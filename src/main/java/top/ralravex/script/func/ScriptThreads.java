package top.ralravex.script.func;

import java.util.ArrayList;

public abstract class ScriptThreads {

	public static final ArrayList<engine.Script2> rootScripts = new ArrayList<>();
	public static final ArrayList<engine.Script2> threadScripts = new ArrayList<>();
	public static final ArrayList<engine.Script2> childScripts = new ArrayList<>();




	/**
	 * Scripts on the current thread run, or all of them when isFirst is set. Once any root script
	 * runs, isFirst becomes true, so every later root and child script runs too, whatever its
	 * thread.
	 */
	public static void runMatchingScripts(Boolean isFirst) {
		final String threadName = Thread.currentThread().getName(); // 缓存字符串
		// 遍历执行rootScripts中符合条件的脚本
		// Copies are walked: a stopped script's thread removes it from the list meanwhile.
		for (engine.Script2  script : new ArrayList<>(rootScripts)) {
			// 判断条件：
			// 如果是特殊最早运行的脚本，或者是当前线程的脚本，则运行
			if(isFirst ||script.getThreadName().equals(threadName)){
				script.execute();
				isFirst=true;
			}

		}
		// 遍历执行所有子线程中符合条件的脚本
		for (engine.Script2  script : new ArrayList<>(childScripts)) {
			// 判断条件：
			// 如果是特殊最早运行的脚本，或者是当前线程的脚本，则运行
			if(isFirst ||script.getThreadName().equals(threadName)){
				script.execute();
			}
		}
	}

	/**
	 * 将子线程脚本映射到指定的线程上执行。
	 *
	 * @param _threadName 线程名
	 * @param childScript 子脚本（子线程运行）
	 */
	public static void addScriptToThread(String _threadName, engine.Script2  childScript) {
		// 1. 尝试作为父脚本的子脚本添加
		for (engine.Script2  script : new ArrayList<>(rootScripts)) {
			// Searches roots, then thread scripts, then child scripts, and attaches to the first
			// name match only. With no match the script is not added anywhere.
			if (script.getThreadName().equals(_threadName)) {
				script.children.add(childScript);
				return;
			}
		}

		// 2. 尝试作为子线程脚本的子脚本添加
		for (engine.Script2  script : new ArrayList<>(threadScripts)) {
			if (script.getThreadName().equals(_threadName)) {
				script.children.add(childScript);

				return;
			}
		}

		// 3. 尝试作为子脚本的子脚本添加
		for (engine.Script2  script : new ArrayList<>(childScripts)) {
			if (script.getThreadName().equals(_threadName)) {
				script.children.add(childScript);
				break;
			}
		}

	}



	    // 获取当前子线程数量
	public static int getChildScriptCount() {
			return childScripts.size();
		}
}
