/*
 * A roof-attached furniture model that is fitted to a Wall and drawn with the scene's lamp lights.
 * Both constructors mark it blocked and controlled and register it with FurnitureObjectFactory, so
 * clones are registered too. setShape and reloadShape fit it to a wall: reset rotation, stretch,
 * turn to the wall's direction, then place it below the surface. destroy releases the wall's top
 * paint. updateBuffer draws the regular nodes with lamp start points and edge vectors, while
 * fillVertices draws the mirror nodes with negated and mirrored versions of them. Moving,
 * rotating, resizing, deleting and setting a position are all disabled.
 */
package app.furniture;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.ceiling.CeilingRegion;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.LampRegistry;
import app.crop.TextureHolder;
import app.crop.WallFinder;
import app.floorplan.MeshBuffer;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.error.ErrorReporter;

public class RoofObject extends FurnitureModel{

	/**
	 * Region stored by setLight and returned by getLight; rendering here does not read it.
	 */
	private CeilingRegion light = null; 
	/**
	 * Wall this roof is fitted to; its top paint is cleared and the field nulled on destroy.
	 */
	private Wall shape = null;

	public RoofObject(String name, GroupItem mesh) {
		super(name, PlacementType.ATTACH_ROOF, mesh);
		this.setBlocked(true);
		this.setControlled(true);
		// Every instance, including those made by clone, adds itself to the factory.
		FurnitureObjectFactory.getInstance().addObject(this);
	}

	public RoofObject(GroupItem mesh) {
		super(PlacementType.ATTACH_ROOF, mesh);
		this.setBlocked(true);
		this.setControlled(true);
		FurnitureObjectFactory.getInstance().addObject(this);
	}

	@Override
	public boolean isMovable(){
		return(false);
	}

	@Override
	public boolean isEnabled(){
		return(false);
	}

	/**
	 * render the reflection nodes when the reflection is visible
	 */
	@Override
	public synchronized void fillVertices(float[] matrix){
		// Nothing is drawn until the model reports ready.
		if(!this.isReady()) return;
		// The list goes to each registry call, and its size afterwards gives the spot light count
		// that matches the buffers.
		List<FurnitureModel> items = new ArrayList<FurnitureModel>();
		IntBuffer numBuffer = LampRegistry.getInstance().getCountBuffer(items);
		// Mirror drawing uses negated start points and mirrored edge vectors, so the lights line
		// up with the reflected geometry.
		FloatBuffer posBuffer = LampRegistry.getInstance().getNegatedStartPoints(items);
		FloatBuffer dirBuffer = LampRegistry.getInstance().getMirroredEdgeVectors(items);
		int numLights = items.size();
		// Every mirror node is drawn with the shared gray color buffer rather than the item's own
		// colors.
		for(MeshBuffer node : this.mirrorNodes){
			this.drawMirror(node, FurnitureItem.grayBuffer, numLights, numBuffer,
					posBuffer, dirBuffer, matrix);
		}
	}

	@Override
	public void moveTo(Point3D pos){}

	/**
	 * no reposition for the roof
	 */
	@Override
	public void refresh(){}
	
	/**
	 * length is reported as the relative height
	 */
	@Override
	public int getLength(){
		// Relative height is truncated to an int.
		return((int)super.getRelativeHeight());
	}

	/**
	 * position from the back face center at the height of the bottom face center
	 */
	@Override
	protected AcsVector3f getItemPosition(OrientedBox faces){
		// Null faces give a null position.
		if(faces == null) return(null);
		AcsVector3f p0 = faces.getFaceCenterBottom();
		AcsVector3f p1 = faces.getFaceCenterBack();

		// x and z come from the back face centre and y from the bottom face centre. For example, a
		// bottom centre of (1,0,2) and a back centre of (1,3,5) give (1,0,5).
		float x = p1.x;
		float y = p0.y;
		float z = p1.z;
		return(new AcsVector3f(x, y, z));
	}

	@Override
	public void destroy(){
		// The wall's top paint for this roof is cleared before the base class releases the rest.
		if(shape != null){
			shape.clearTopPaint();
			shape = null;
		}
		super.destroy();
	}

	/**
	 * refresh geometry and render the nodes with the lamp lights
	 */
	@Override
	public synchronized void updateBuffer(float[] matrix){
		// draw() refreshes the geometry before the lamp buffers are gathered.
		this.draw();
		List<FurnitureModel> items = new ArrayList<FurnitureModel>();
		IntBuffer numBuffer = LampRegistry.getInstance().getCountBuffer(items);
		FloatBuffer posBuffer = LampRegistry.getInstance().getStartPoints(items); 
		FloatBuffer dirBuffer = LampRegistry.getInstance().getEdgeVectors(items);
		int numLights = items.size();

		// One color buffer from the item is shared by all nodes.
		FloatBuffer normalBuffer = getBuffer(item);
		for(MeshBuffer node : this.nodes){
			this.renderNode(node, normalBuffer, numLights, numBuffer,
					posBuffer, dirBuffer, matrix);
		}
	}

	/**
	 * render visible node
	 */
	@Override
	protected void renderNode(
			MeshBuffer node, 
			FloatBuffer normalBuffer, 
			int numLights, 
			IntBuffer numBuffer, 
			FloatBuffer posBuffer, 
			FloatBuffer dirBuffer, 
			float[] matrix){

		if(node == null) return;

		// A node is drawn only when the item has an owning floor, which supplies the shadow matrix
		// and the reflection position that getShadowBuffer reads.
		ShadowFloor owner = item.getOwner();
		if(owner == null) return;

		int size = node.getNodeSize();
		FloatBuffer vertexBuffer = node.getVertexSource();
		FloatBuffer normBuffer = node.getNormalSource();
		FloatBuffer texBuffer = node.getTexCoordSource();
		TextureHolder coord = node.getTexture();
		// The owner's reflection position serves as both the shadow light location and the single
		// flood light.
		FloatBuffer lightBuffer = this.getShadowBuffer();

		JniD3ShaderLightVO param = new JniD3ShaderLightVO();

		param.setFinalMatrix(matrix);
		param.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
		param.setShadowLightLocationBF(lightBuffer);
		param.setFinalMatrixGY(owner.getShadowMatrix());
		param.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
		param.setColorBF(normalBuffer);
		
		param.setFloodLightCount(1);
		param.setFloodLightLocationBF(lightBuffer); 
		param.setSpotLightCount(numLights);
		param.setSpotLightLocationBF(posBuffer); 
		param.setSpotLightDirectionBF(dirBuffer); 

		param.setPositionBF(vertexBuffer);
		param.setNormalBF(normBuffer);
		// Texture coordinates and id are passed only for textured nodes.
		if(coord != null){
			param.setTextureBF(texBuffer);
			int texId = coord.getTextureId();
			param.setTextureId(texId);
		}
		param.setTextureShadowId(-1);
		param.setAmbientBF(node.getAmbientBuffer());
		param.setDiffuseBF(node.getDiffuseBuffer());
		param.setSpecularBF(node.getSpecularBuffer());
		param.setNodeSize(size);

		JniD3ShaderFactory.drawLight(param);
	}

	/**
	 * @return the owner's reflection position buffer
	 */
	private FloatBuffer getShadowBuffer(){
		// Assumes an owner exists, which renderNode checks before it calls here.
		return(item.getOwner().getReflectionPositionBuffer());
	}

	public CeilingRegion getLight(){
		return(light);
	}

	@Override
	public boolean isRotatable(){
		return(false);
	}

	@Override
	public void updateNormals(float[] buffer){}

	@Override
	public void setPosition(float x, float y, float z){}

	public void setLight(CeilingRegion light){
		this.light = light;
	}

	/**
	 * re-attach to the current shape with the same name
	 */
	public void reloadShape(){
		// Works only after a shape was set. It looks up the current wall by that name and, if one
		// is found, refits with the same steps as setShape.
		if(shape == null) return;
		WallFinder wallFinder = WallFinder.getInstance();
		Wall reloaded = (Wall)wallFinder.getByName(shape.getName());
		if(reloaded == null) return;		
		this.shape = reloaded;
		// Rotation is zeroed so stretchTo sizes the unrotated model, and the wall's direction is
		// applied afterwards.
		this.rotateTo(0);
		this.stretchTo(reloaded);
		this.rotateTo(reloaded.getDirectionAngle());
		this.placeBelowSurface(reloaded);
		this.onDeselect();
	}

	/**
	 * @param shape to be rearranged to
	 */
	public void setShape(Wall shape){
		// Stored even when null, which detaches the roof without refitting it.
		this.shape = shape;
		if(shape == null) return;
		this.rotateTo(0);
		this.stretchTo(shape);
		this.rotateTo(shape.getDirectionAngle());
		this.placeBelowSurface(shape);
		this.onDeselect();
	};

	@Override
	public boolean isStatic(){
		return(false);
	}

	@Override
	public boolean isResizable(){
		return(false);
	}

	@Override
	public RoofObject clone(){
		RoofObject dst = null;

		try{
			GroupItem tmp = null;
			if(meshGroup != null){
				tmp = meshGroup.clone();
			}
			// The constructor registers the copy with the factory, and its cloned item is also
			// added to AttachableRegistry.
			dst = new RoofObject(tmp);
			dst.item = this.item.clone();
			// The cloned item takes the copy's name, not the source's.
			dst.item.setName(dst.getName());
			AttachableRegistry attachableRegistry = AttachableRegistry.getInstance();
			attachableRegistry.add(dst.item);
			dst.setFixed(this.isControlled());
			dst.setEmbedded(this.isEmbedded());
			dst.setControlled(this.isEscape());
			dst.angle = this.angle;
			dst.setLightType(this.lightType);
			dst.setComment(this.comment);
			dst.length = this.length;
			dst.width = this.width;
			dst.height = this.height;

		}catch(Exception e){
			// On failure the error is reported and null or a partly built copy is returned.
			ErrorReporter.getInstance().report(e);
		}
		return(dst);
	}

	@Override
	public boolean isDeletable(){
		return(false);
	}
}
