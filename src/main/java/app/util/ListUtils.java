/*
 * Singleton of list helpers that add, merge and copy elements without duplicates. A duplicate
 * means equals, except in containsIdentical, which uses identity. Each add path scans with
 * containsEqual, so building a list of n items costs about n squared comparisons.
 */
package app.util;

import app.floorplan.Point3D;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表查询工具类
 *
 */
public class ListUtils {
	
	private static ListUtils instance = new ListUtils();
	
	private ListUtils() {
	}

	public static ListUtils getInstance() {
		return instance;
	}

	/**
	 * Returns true only when the element was appended. Null, and elements equal to one already in
	 * the list, are rejected with false.
	 */
	public boolean addIfAbsent(List list, Object object) {
		if(object == null) {
			return false;
		}
		if(containsEqual(list, object)) {
			return false;
		}
		list.add(object);
		return true;
	}
	
	/**
	 * 注意顺序
	 * @param list
	 * @param target
	 */
	public void addAllIfAbsent(List<Point3D> list, List<Point3D> target) {
		// Copies from the first argument into the second, in the first's order, so the first
		// occurrence wins.
		int size = list.size();
		for(int i = 0; i < size; i++) {
			Point3D point = list.get(i);
			addIfAbsent(target, point);
		}
	}

	public boolean mergeUnique(List dst, List src) {
		// Unlike addIfAbsent, nulls from src are appended, since containsEqual reports false for
		// null. The return value is always true.
		for(int i = 0; i < src.size(); i++) {
			Object object = src.get(i);
			if(containsEqual(dst, object)) {
				continue;
			} else {
				dst.add(object);
			}
		}
		return true;
	}

	/**
	 * 复制列表
	 * @return
	 */
	public List copyList(List list) {
		List t = new ArrayList();
		for(Object object: list) {
			t.add(object);
		}
		return t;
	}

	/**
	 * 列表复制并清除重复值
	 * @param list
	 * @return
	 */
	public List copyUnique(List list) {
		// Keeps first occurrences in their original order and drops nulls: [a, null, b, a] becomes
		// [a, b].
		ArrayList copy = new ArrayList();
		for(Object object: list) {
			addIfAbsent(copy, object);
		}
		return copy;
	}

	/**
	 * 检查对象是否在列表中
	 * equals
	 */
	public boolean containsEqual(List list, Object object) {
		boolean found = false;
		if(object == null) {
			return false;
		}
		for(Object obj: list) {
			if(object.equals(obj)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 检查对象是否在列表中
	 * ==
	 * @param object
	 * @return
	 */
	public boolean containsIdentical(List list, Object object) {
		boolean found = false;
		if(object == null) {
			return false;
		}
		for(Object obj: list) {
			if(object == obj) {
				found = true;
				break;
			}
		}
		return found;
	}

}
