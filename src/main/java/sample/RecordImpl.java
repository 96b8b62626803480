/*
 * Base CCI record holding a record name and short description; read and write leave the streams
 * untouched, and clone is a shallow Object copy, allowed because Record extends Cloneable.
 */
package sample;

import java.io.InputStream;
import java.io.OutputStream;

public class RecordImpl implements javax.resource.cci.Record, java.io.Serializable, javax.resource.cci.Streamable {

    String name;
    String desc;

    public RecordImpl() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getRecordName() {
        return name;
    }

    public String getRecordShortDescription() {
        return desc;
    }

    public void read(InputStream istr) {

    }

    public void setRecordName(String name) {
        this.name = name;
    }

    public void setRecordShortDescription(String desc) {
        this.desc = desc;
    }

    public void write(OutputStream ostr) {

    }

}
