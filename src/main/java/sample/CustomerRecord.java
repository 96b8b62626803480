package sample;

/**
 * CCI record carrying a customer's id, name and address as strings. Implementations decide how
 * these are stored and streamed.
 */
public interface CustomerRecord extends javax.resource.cci.Record {

    /**
     * The returned address information
     * @return The address
     */
    public String getAddress();

    /**
     * The returned customer Id information
     * @return The customer Id
     */
    public String getId();

    /**
     * The returned customer name information
     * @return The customer name
     */
    public String getName();

    /**
     * Set the address
     * @param address The address information
     */
    public void setAddress(String address);

    /**
     * Sets the customer Id
     * @param id The customer Id
     */
    public void setId(String id);

    /**
     * Sets the customer name
     * @param name The name information
     */
    public void setName(String name);

}
