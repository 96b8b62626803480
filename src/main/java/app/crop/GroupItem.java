package app.crop;

import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;

import app.floorplan.NamedImage;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
* This class holds a named group of meshes.
* 
*  
*******************************************************************************/
public class GroupItem extends IdNamePair implements Cloneable {
	
	/**
	 * The list given to the constructor or to setChildren is stored as is, so later changes to it
	 * show here.
	 */
	private List<MeshData> children = new ArrayList<MeshData>();

	/***************************************************************************
	 * Construct an unitialized group item
	 **************************************************************************/
	public GroupItem() {
		super();
	}
	
	/***************************************************************************
	 * This constructor stores the meshes of the group.
	 * 
	 * @param id
	 *            The id of the group
	 * @param name
	 *            The name of the group
	 * @param children
	 *            The meshes of the group
	 **************************************************************************/
	public GroupItem(long id, String name, List<MeshData> children) {
		super(id, name);
		this.children = children;
	}
	
	/**
	 * Returns the instance held by an already-copied mesh whose material equals this mesh's
	 * material. Meshes with null materials never match.
	 */
	private NamedImage findMatchingKey(List<MeshData> meshes, MeshData mesh) {
		if (mesh == null) {
			return null;
		}
		NamedImage key = mesh.getMaterial();
		if (key == null) {
			return null;
		}
		for (MeshData mesh2 : meshes) {
			NamedImage value = mesh2.getMaterial();
			if (key.equals(value)) {
				return value;
			}
		}
		return null;
	}

	/***************************************************************************
	 *Make a deep clone of this group, sharing equal materials between copies.
	 * 
	 * @return A deep clone of this group.
	 **************************************************************************/
	@Override
	public GroupItem clone() {
		List<MeshData> children = new ArrayList<MeshData>();
		for (MeshData child : this.children) {
			// The search runs over the new list. The first mesh with a given material is copied
			// with null, and later equal ones receive the material held by that first copy.
			children.add(child.copyWith(findMatchingKey(children, child)));
		}
		GroupItem item = new GroupItem(getId(), getName(), children);
		return item;
	}
	
	/**
	 * Passes every mesh's material, nulls included, in child order.
	 */
	public List<NamedImage> getBitmaps() {
		AcsD3Bitmaps bitmaps = new AcsD3Bitmaps();
		for(MeshData mesh:getChildren()) {
			NamedImage bitmap = mesh.getMaterial();
			bitmaps.addBitmap(bitmap);
		}
		return bitmaps.getBitmaps();
	}
	
	/***************************************************************************
	 * Get the meshes of this group
	 * @return The meshes
	 **************************************************************************/
	public List<MeshData> getChildren() {
		return children;
	}

	/**
	 * Assign the meshes of this group
	 *
	 */
	public void setChildren(List<MeshData> children) {
		this.children = children;
	}
}
