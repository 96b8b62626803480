package sample;

/**
 * CCI record holding an employee's id and name. SampleBeanScenario uses it as an interaction's
 * output record.
 */
public interface EmployeeRecord extends javax.resource.cci.Record {
    /**
     * Gets the employee id.
     * @return employee's Id number.
     */
    public String getId();
    /**
     * Assigns the employee id.
     * @param id employee's id number.
     */
    public void setId(String id);
    /**
     * Gets the employee name.
     * @return employee's name.
     */

    public String getName();
    /**
     * Assigns the employee name.
     * @param name employee's name.
     */
    public void setName(String name);
}
