/*
 * Names numeric error codes as int constants in a class that cannot be instantiated. The thousands
 * digit marks each group: 1xxx for authentication, 2xxx for validation, 3xxx for user bikes, 4xxx
 * for groups, 5xxx for routes and 13xxx for promotions. TIMEOUT stands apart at 9999. Codes can
 * only be told apart by their int value, so each new constant needs a number not already used.
 */
package com.ixredex.suzuki_app.constants;

public class ErrorCodes {
    /**
     * SYSTEM
     */
    public static final int TIMEOUT = 9999;

    /**
     * AUTH
     */
    public static final int AUTH_USER_NOT_FOUND = 1001;
    public static final int AUTH_INVALID_TOKEN = 1002;
    public static final int AUTH_WRONG_PASSWORD = 1003;
    public static final int AUTH_RECOVERY_MAIL_NEEDED = 1004;
    public static final int AUTH_OAUTH_INVALID_TOKEN = 1005;
    public static final int AUTH_OAUTH_INVALID_APP = 1006;
    public static final int AUTH_CANT_RESET = 1007;

    /**
     * VALIDATION
     */
    public static final int VALIDATION_NICKNAME_EXISTS = 2001;
    public static final int VALIDATION_EMAIL_MISSING = 2002;
    /**
     * The validation numbers jump from 2002 to 2004, with no constant at 2003.
     */
    public static final int VALIDATION_PW_MISSING = 2004;
    public static final int VALIDATION_EMAIL_EXISTS = 2005;
    public static final int VALIDATION_INVALID_RESET_TOKEN = 2006;
    public static final int VALIDATION_RESET_TOKEN_EXPIRED = 2007;
    public static final int VALIDATION_PW_TOO_SHORT = 2008;
    public static final int VALIDATION_NO_IMAGE_FOUND = 2009;

    /**
     * USER - BIKE
     */
    public static final int USER_BIKE_NO_UNIQUE_ID = 3001;
    public static final int USER_BIKE_NOT_FOUND = 3002;
    public static final int USER_BIKE_NOT_YOUR_BIKE = 3003;

    /**
     * GROUP
     */
    public static final int GROUP_ID_MISSING = 4001;
    public static final int GROUP_ALREADY_EXISTS = 4002;
    public static final int GROUP_NAME_EMPTY = 4003;
    public static final int GROUP_NOT_FOUND = 4004;
    public static final int GROUP_NOT_A_MEMBER = 4005;
    public static final int GROUP_NOT_AN_ADMIN = 4006;
    public static final int GROUP_USER_IS_ADMIN = 4007;
    public static final int GROUP_ADMIN_ID_MISSING = 4008;
    public static final int GROUP_CODE_NOT_FOUND = 4009;
    public static final int GROUP_CODE_MISSING = 4010;
    public static final int GROUP_ALREADY_MEMBER = 4011;

    /**
     * ROUTE
     */
    public static final int ROUTE_MISSING_NAME = 5000;
    public static final int ROUTE_MISSING_DISTANCE = 5001;
    public static final int ROUTE_MISSING_DURATION = 5002;
    public static final int ROUTE_MISSING_AVG_SPEED = 5003;
    public static final int ROUTE_MISSING_WAYPOINTS = 5004;
    public static final int ROUTE_INVALID_ID = 5005;
    public static final int ROUTE_MISSING_ID = 5006;
    public static final int ROUTE_NO_ACCESSRIGHT = 5007;
    public static final int ROUTE_MISSING_PICTURE_ID = 5008;
    public static final int ROUTE_MISSING_PICTURE = 5009;
    public static final int ROUTE_NOT_FINALIZED = 5010;

    /**
     * PROMOTIONS
     */
    public static final int PROMOTION_FORM_INCOMPLETE=13001;
    public static final int PROMOTION_SIGNATURE_MISSING=13002;
    public static final int PROMOTION_ENTRY_ALREADY_EXISTS=13003;

    private ErrorCodes() {
        //Private constructor to prevent instantiation
    }
}
