/*
 * A serializable contact group holding an id, a display order and a name; toString returns just
 * the name.
 */
package com.hy.minifetion.data;

import java.io.Serializable;

public final class Cord implements Serializable {
	public int       id;
	public int       orderIndex;
	public String    name;

	@Override public final String toString() {
		return name;
	}

	public Cord() {
	}

	public Cord(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
