package app.layout.circular;

/**
 * Keys and angle helpers shared by the classes of the circular layout.
 */
final class CircularLayoutSupport {

	/**
	 * Data provider key: nodes that give the same (non-null) value under this key are kept
	 * together by {@link NodeGroupConnector}.
	 */
	static final Object BYTECODE_ICON = "app.layout.circular.CircularLayoutSupport.BYTECODE_ICON";

	private static final double TWO_PI = 2 * Math.PI;

	private CircularLayoutSupport() {
	}

	/** Returns the angle moved into the range [0, 2*PI). */
	static double normalizeAngle(double angle) {
		// % keeps the sign of angle, so negative results are lifted by 2*PI. For example, -PI/2
		// becomes 3*PI/2.
		double a = angle % TWO_PI;
		return a < 0 ? a + TWO_PI : a;
	}
}
