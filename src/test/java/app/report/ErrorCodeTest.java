/*
 * Checks that app.report.ErrorCode.checkResult maps a server response code to an AcsException
 * carrying an app.error.ErrorCode. A code of 0 returns normally and known codes map to their own
 * errors. A code such as 4137 and unknown codes map to the network error.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.error.AcsException;

public class ErrorCodeTest {

    /**
     * fail throws an AssertionError, which the catch does not take, so a code that returns
     * normally fails the test instead of yielding null.
     */
    private static Enum<?> errorOf(int responseCode) {
        try {
            ErrorCode.checkResult(responseCode);
            fail("code " + responseCode + " should throw");
            return null;
        } catch (AcsException e) {
            return e.getError();
        }
    }

    @Test
    public void successReturnsNormally() throws AcsException {
        ErrorCode.checkResult(0);
    }

    @Test
    public void serverCodesMapToTheUserFacingErrors() {
        assertEquals(app.error.ErrorCode.ERROR_ACS_PASSWORD_LENGTH_LESS_6, errorOf(4134));
        assertEquals(app.error.ErrorCode.ERROR_ACS_VERIFIED_SENT_ALREADY, errorOf(4136));
        assertEquals(app.error.ErrorCode.ERROR_ACS_NO_PERMISSION, errorOf(4144));
    }

    @Test
    public void codesWithoutTheirOwnCaseAndUnknownCodesAreNetworkErrors() {
        assertEquals(app.error.ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL, errorOf(4137));
        assertEquals(app.error.ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL, errorOf(123456));
    }
}
