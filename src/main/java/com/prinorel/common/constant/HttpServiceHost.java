/*
 * Holds the backend base URL as a mutable static string that callers can reassign.
 */
package com.prinorel.common.constant;

public final class HttpServiceHost {
    /** The backend's address; a run or a test may point it elsewhere before the first ApiModel. */
    public static String BASE_URL = "http://localhost:8080/";
}
