package sample;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the customer fields in memory. The record name and short description come from RecordImpl.
 */
public class CustomerRecordImpl extends RecordImpl implements CustomerRecord {

    private String custAddress;
    private String custId;
    private String custName;

    /**
     * Gets the address information
     * @return The address information
     */
    public String getAddress() {
        return custAddress;
    }

    /**
     * Gets the customer ID information
     * @return The customer ID
     */
    public String getId() {
        return custId;
    }

    /**
     * Gets the customer name information
     * @return The customer name
     */
    public String getName() {
        return custName;
    }

    /**
     * Read the ReadnableRecord of customer
     * @param istr The input stream
     */
    public void read(InputStream istr) {
        // Delegates to RecordImpl.read. The customer fields are not read from the stream here.
        super.read(istr);
    }

    /**
     * Sets the address information
     * @param custAddress The address
     */
    public void setAddress(String custAddress) {
        // Stored exactly as given, null included. The same holds for the id and name setters.
        this.custAddress = custAddress;
    }

    /**
     * Sets the customer ID information
     * @param custId The ID information
     */
    public void setId(String custId) {
        this.custId = custId;
    }

    /**
     * Sets the customer name information
     * @param custName The name information
     */
    public void setName(String custName) {
        this.custName = custName;
    }

    /**
     * Write the WriteableRecord of customer
     * @param ostr The output stream
     */
    public void write(OutputStream ostr) {
        // Delegates to RecordImpl.write. The customer fields are not written to the stream here.
        super.write(ostr);
    }

}
