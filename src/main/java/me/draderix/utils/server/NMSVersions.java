/*
 * Lists server internals revisions in order and pairs each with its name string and a rising
 * number.
 */
package me.draderix.utils.server;

public enum NMSVersions {
	/**
	 * Values run from 1 to 24 in declaration order, each equal to the ordinal plus one, so
	 * revisions can be compared by value.
	 */
	v1_8_R1("1_8_R1", 1), v1_8_R2("1_8_R2", 2), v1_8_R3("1_8_R3", 3), v1_9_R1("1_9_R1", 4), v1_9_R2("1_9_R2", 5), v1_10_R1("1_10_R1", 6), v1_11_R1("1_11_R1", 7), v1_12_R1("1_12_R1", 8), v1_13_R1("1_13_R1", 9), v1_13_R2("1_13_R2", 10), v1_14_R1("1_14_R1", 11), v1_15_R1("1_15_R1", 12), v1_16_R1("1_16_R1", 13), v1_16_R2("1_16_R2", 14), v1_16_R3("1_16_R3", 15), v1_17_R1("1_17_R1", 16), v1_18_R1("1_18_R1", 17), v1_18_R2("1_18_R2", 18), v1_19_R1("1_19_R1", 19), v1_19_R2("1_19_R2", 20), v1_19_R3("1_19_R3", 21), v1_20_R1("1_20_R1", 22), v1_20_R2("1_20_R2", 23), v1_20_R3("1_20_R3", 24);

	private final String nmsName;
	private final int value;

	private NMSVersions(String nmsName, int value) {
		this.nmsName = nmsName;
		this.value = value;
	}

	public String getNmsName() {
		return this.nmsName;
	}

	public int getValue() {
		return this.value;
	}

}
