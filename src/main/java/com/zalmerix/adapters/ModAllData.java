/*
 * Holds a mod id together with a position, each with a plain getter and setter.
 */
package com.zalmerix.adapters;

public class ModAllData {
	private long mod_id;
	private int pos;
	
	public long getMod_id() {
		return mod_id;
	}
	public void setMod_id(long mod_id) {
		this.mod_id = mod_id;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
}
