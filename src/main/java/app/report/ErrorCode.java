/*
 * Turns integer result codes from the server into enum constants, and then into thrown
 * AcsExceptions. fromCode maps a raw code to a constant, falling back to ERROR_OPERATION.
 * checkResult uses that constant and returns normally only for ERROR_SUCCESS. Only some failure
 * constants get their own exception code.
 */
package app.report;

import app.error.AcsException;

public enum ErrorCode {
    ERROR_SUCCESS(0),
    ERROR_OPERATION(1),

    ERROR_USER_NAME_NOT_EXIST(4096),
    ERROR_USER_NAME_IS_EMPTY(4097),
    ERROR_USER_NAME_ALREADY_EXIST(4098),

    ERROR_PASSWORD_NOT_EXIST(4099),
    ERROR_PASSWORD_IS_EMPTY(4100),
    ERROR_NAME_IS_EMPTY(4101),

    ERROR_ENTITY_NOT_EXIST(4102),

    ERROR_USER_NOT_LOGIN(4103),
    ERROR_NAME_IS_EXIST(4104),

    ERROR_INFO_IS_EMPTIY(4105),
    ERROR_INFO_IS_EXIST(4106),

    ERROR_PHONE_NUM_IS_EMPTY(4107),
    ERROR_PHONE_NUM_IS_EXIST(4108),


    ERROR_VERIFIED_TIMES_EXCEED_MAX(4109),
    ERROR_VERIFIED_CODE_NOT_EXIST(4110),
    ERROR_USER_NOT_EXIST(4111),

    ERROR_STORE_IS_NOT_OPEN(4112),
    ERROR_STORE_IS_CLOSED(4113),
    ERROR_STORE_IS_APPLYING(4114),
    ERROR_STORE_CHARTER_IS_ERROR(4115),
    ERROR_STORE_CARD_FACE_IS_ERROR(4116),
    ERROR_STORE_CARD_BACK_IS_ERROR(4117),

    ERROR_STORE_CARD_IS_NOT_SAME(4118),
    ERROR_STORE_CARD_IS_EXPIRED(4119),

    ERROR_STORE_CHARTER_NOT_EXIST(4120),
    ERROR_STORE_CARD_FACE_NOT_EXIST(4121),
    ERROR_STORE_CARD_BACK_NOT_EXIST(4122),
    ERROR_PRODUCT_MODULE_NOT_BUYED(4123),
    ERROR_PRODUCT_STYLE_IS_UNSELL(4124),
    ERROR_PRODUCT_IS_UNSELL(4125),
    ERROR_PRODUCT_MATERIAL_FRONT_NOT_EXIST(4126),
    ERROR_PRODUCT_MATERIAL_BACK_NOT_EXIST(4127),
    ERROR_PRODUCT_MATERIAL_UP_NOT_EXIST(4128),
    ERROR_PRODUCT_MATERIAL_DOWN_NOT_EXIST(4129),
    ERROR_PRODUCT_MATERIAL_LEFT_NOT_EXIST(4130),
    ERROR_PRODUCT_MATERIAL_RIGHT_NOT_EXIST(4131),
    ERROR_COUPON_IS_INVALID(4132),
    ERROR_PRODUCT_STYLE_IS_PUBILISHED(4133),
    ERROR_PASSWORD_LENGTH_LESS_6(4134),

    ERROR_CHANNEL_DISABLE(4135),
    ERROR_VERIFIED_SENT_ALREADY(4136),

    ERROR_MEMBER_NOT_IN_PERIOD(4137),
    ERROR_NO_PERMISSION(4144),


    /**
     * fromCode returns UNKOWN only for an input of -1; a code with no match yields ERROR_OPERATION
     * instead.
     */
    UNKOWN(-1);

    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Returns for code 0 and throws for every other value. Nine constants map to their own
     * app.error.ErrorCode. All the others, including ERROR_OPERATION and unmatched inputs, fall to
     * the default. For example, 4134 throws ERROR_ACS_PASSWORD_LENGTH_LESS_6, while 4102 or 9999
     * throws ERROR_ACS_NETWORE_CONNECT_FIAL.
     */
    public static void checkResult(int responseCode) throws AcsException {
        ErrorCode code = ErrorCode.fromCode(responseCode);
        switch (code) {
            case ERROR_SUCCESS: {
                return;
            }
            case ERROR_USER_NAME_IS_EMPTY: {
                // app.error.ErrorCode is written out in full because this enum has the same simple
                // name.
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY);
            }
            case ERROR_PASSWORD_IS_EMPTY: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_USER_PASSWD_CANNOT_EMPTY);
            }
            case ERROR_PASSWORD_LENGTH_LESS_6: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_PASSWORD_LENGTH_LESS_6);
            }
            case ERROR_VERIFIED_CODE_NOT_EXIST: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_VERIFIED_CODE_NOT_EXIST);
            }
            case ERROR_VERIFIED_SENT_ALREADY: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_VERIFIED_SENT_ALREADY);
            }
            case ERROR_USER_NAME_ALREADY_EXIST: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_USER_NAME_ALREADY_EXIST);
            }
            case ERROR_USER_NOT_EXIST: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_USER_NOT_EXIST);
            }
            case ERROR_PASSWORD_NOT_EXIST: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_PASSWORD_NOT_EXIST);

            }
            case ERROR_NO_PERMISSION: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_NO_PERMISSION);

            }
            default: {
                throw new AcsException(app.error.ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL);
            }
        }
    }

    /**
     * Linear search in which the first match wins; the codes are all distinct, so order does not
     * matter. An unmatched value such as 5000 returns ERROR_OPERATION, not UNKOWN.
     */
    public static ErrorCode fromCode(int code) {
        ErrorCode[] codes = values();
        int length = codes.length;
        for (int i = 0; i < length; ++i) {
            ErrorCode ret = codes[i];
            if (code == ret.getCode()) {
                return ret;
            }
        }
        return ERROR_OPERATION;
    }

    public int getCode() {
        return this.code;
    }
}
