/*
 * Tree node holding one FurnitureObject and its child nodes; addChild skips null and any child
 * already present by identity, so a node is listed once per parent.
 */
package app.floorplan;

import java.util.ArrayList;
import java.util.List;

public class ObjectNode {
	private FurnitureObject property = null;
	private List<ObjectNode> children = new ArrayList<ObjectNode>();

	public void addChild(ObjectNode child) {
		if (child == null) {
			return;
		}
		for (ObjectNode node : children) {
			if (child == node) {
				return;
			}
		}
		children.add(child);
	}

	public List<ObjectNode> getChildren() {
		return children;
	}

	public FurnitureObject getProperty() {
		return property;
	}

	public void setProperty(FurnitureObject property) {
		this.property = property;
	}
}
