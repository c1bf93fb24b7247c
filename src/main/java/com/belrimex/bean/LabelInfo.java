package com.belrimex.bean;

import java.io.Serializable;

/**
 * One interest label from /mkm/api/home/interest (also in MyUserInfo.getInterests): id, name
 * shown on the label, color "#RRGGBB" for its background. Two labels are the same label when
 * their ids match (labels without id: when their names match), so a stored label is found among
 * freshly fetched ones.
 */
public class LabelInfo implements Serializable {
	private String id;
	private String name;
	private String color;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getColor() {
		return color;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LabelInfo)) {
			return false;
		}
		LabelInfo other = (LabelInfo) o;
		if (id != null || other.id != null) {
			return id != null && id.equals(other.id);
		}
		return name != null && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		if (id != null) {
			return id.hashCode();
		}
		return name == null ? 0 : name.hashCode();
	}
}
