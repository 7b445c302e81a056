/*
 * Stand-in for the AMap 2D SDK's internal texts (its obfuscated name k, as the first commit's
 * MapHandler calls it).
 */
package com.amap.api.a;

class k {
	/** The notice MapHandler shows on message 2 (the stand-in map never sends it). */
	static final String b = "Map service unavailable";
}
