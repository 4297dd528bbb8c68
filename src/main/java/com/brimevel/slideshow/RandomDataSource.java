/*
 * Holds one Random and, on each call, maps the position of the current path into a random pick
 * among the other paths.
 */
package com.brimevel.slideshow;

import java.util.List;
import java.util.Random;

/**
 * Picks the slideshow's next photo at random among the given paths.
 */
public class RandomDataSource {

	private final Random mRandom = new Random();

	/**
	 * Returns a random path of paths other than current when there is another one; current itself
	 * when it is the only one; any path when current is not among them; null when paths is empty.
	 */
	public String nextPath(List<String> paths, String current) {
		if (paths.isEmpty()) {
			return null;
		}
		int cur = paths.indexOf(current);
		if (cur < 0) {
			return paths.get(mRandom.nextInt(paths.size()));
		}
		if (paths.size() == 1) {
			return current;
		}
		// 在除当前之外的 size-1 张里随机取一张：跳过当前的下标
		int i = mRandom.nextInt(paths.size() - 1);
		return paths.get(i < cur ? i : i + 1);
	}
}
