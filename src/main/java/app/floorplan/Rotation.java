package app.floorplan;

/**
 * Quarter turns of an object; stored as rotateOrientation.
 */
public enum Rotation {
	ZERO(0), ONE(1), TWO(2), THREE(3);

	private int value;

	private Rotation(int value) {
		this.value = value;
	}

	/**
	 * Half a turn further.
	 */
	public static Rotation opposite(Rotation rotation) {
		return fromValue((rotation.getValue() + 2) % 4);
	}

	/**
	 * Any unmatched value returns ZERO, never null.
	 */
	public static Rotation fromValue(int value) {
		for (Rotation x : Rotation.values()) {
			if (value == x.getValue())
				return x;
		}
		return ZERO;
	}

	public int getValue() {
		return value;
	}
}
