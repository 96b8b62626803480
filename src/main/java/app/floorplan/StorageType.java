package app.floorplan;

/**
 * Where the house data is loaded from and saved to.
 */
public enum StorageType {
	STORAGE, CLOUD
}
