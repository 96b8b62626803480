package app.crop;

/** 
 * This class stores an object name and an id.
 * 
 */
public class IdNamePair {
	
	/**
	 * -1 and null mark a pair built with no values. There are no setters, so the values never
	 * change after construction.
	 */
	private long id = -1;
	private String name = null;
	
	/** 
	 * The default constructor with no id and no name
	 */
	public IdNamePair() {
		// Nothing to do
	}
	
	/** 
	 * The fully qualified constructor
	 * 
	 * @param id The id to store
	 * @param name The name to store as well
	 */
	public IdNamePair(long id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Get the name of the object
	 * 
	 * @return The name to store
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the id of the object
	 * 
	 * @return The stored id
	 */
	public long getId() {
		return id;
	}
}
