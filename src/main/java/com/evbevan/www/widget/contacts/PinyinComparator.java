/*
 * Orders members by their sort letter: equal letters tie, "@" sorts ahead of all others, "#" sorts
 * after all others, and the rest follow String.compareTo; a null letter throws
 * NullPointerException.
 */
package com.evbevan.www.widget.contacts;

import com.evbevan.www.bean.MemberInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<MemberInfo> {

	public int compare(MemberInfo o1, MemberInfo o2) {
		
		String o1c=o1.getSortFirst();
		String o2c=o2.getSortFirst();
		
		if (o1c.equals(o2c)) {
			return 0;
		} else if (o1c.equals("@")|| o2c.equals("#")) {
			return -1;
		} else if (o1c.equals("#") || o2c.equals("@")) {
			return 1;
		} else {
			return o1c.compareTo(o2c);
		}
	}

}
