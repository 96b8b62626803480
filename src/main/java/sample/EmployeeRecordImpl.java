package sample;

/**
 * Keeps the employee fields in memory. The record name and short description come from RecordImpl.
 */
public class EmployeeRecordImpl extends RecordImpl implements EmployeeRecord {

    private String empId;
    private String empName;

    public String getId() {
        return empId;
    }

    public void setId(String id) {
        this.empId = id;
    }

    public String getName() {
        return empName;
    }

    public void setName(String name) {
        this.empName = name;
    }
}
