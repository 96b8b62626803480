/*
 * Runs one synchronous call through a CCI resource adapter: it looks up the connection factory in
 * JNDI, opens a connection and interaction, and builds a send-receive spec and a mapped input
 * record. The adapter then fills an EmployeeRecord, whose name and id are printed as "name:id".
 * Naming and resource errors are printed and swallowed. The interaction is closed before the
 * connection.
 */
package sample;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

public class SampleBeanScenario {

    public void method() {
        ConnectionFactory cf = null;
        Connection con = null;
        Interaction inter = null;
        try {
            InitialContext ictx = new InitialContext();
            cf = (ConnectionFactory) ictx.lookup(
                "java:comp/env/eis/ConnectionFactory");
            con = cf.getConnection();
            inter = con.createInteraction();
            InteractionSpecImpl intspc = new InteractionSpecImpl();
            intspc.setFunctionName("<NAME OF FUNCTION>");
            // SYNC_SEND_RECEIVE makes execute fill the output record passed as its third argument.
            intspc.setInteractionVerb(InteractionSpec.SYNC_SEND_RECEIVE);
            RecordFactory rf = cf.getRecordFactory();
            MappedRecord text = rf.createMappedRecord("Name of Record");
            text.put("<key: element1>", new String("<VALUE1>"));
            text.put("<key: element2>", new String("<VALUE2>"));
            EmployeeRecord empRecord = new EmployeeRecordImpl();
            inter.execute(intspc, text, empRecord);
            System.out.println(empRecord.getName() + ":"
            + empRecord.getId());
        } catch (NamingException | ResourceException ex) {
            ex.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the interaction still lets the
            // connection close.
            try {
                if (inter != null) inter.close();
            } catch (ResourceException ex) {
                ex.printStackTrace();
            }
            try {
                if (con != null) con.close();
            } catch (ResourceException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {

    }

}
