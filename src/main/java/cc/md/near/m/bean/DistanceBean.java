/*
 * A distance choice: name and distance are read-only here, and only the selected flag can be
 * changed.
 */
package cc.md.near.m.bean;

/**
 * 距离选项
 */
public class DistanceBean {
	private String name;
	private String distance;
	private boolean selected;

	public String getName() {
		return name;
	}

	public String getDistance() {
		return distance;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
