package com.evvelio.unitysdk;

/**
 * One recorded heatmap point: the scene it was recorded in, the point and its time, as text.
 */
public class HeatmapPoint {

	/**
	 * All three are kept as the caller's text; nothing here parses or checks them.
	 */
	private final String scene;
	private final String point;
	private final String time;

	public HeatmapPoint(String scene, String point, String time) {
		this.scene = scene;
		this.point = point;
		this.time = time;
	}

	public String getScene() {
		return scene;
	}

	public String getPoint() {
		return point;
	}

	public String getTime() {
		return time;
	}
}
