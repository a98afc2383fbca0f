package ads.core;

/**
 * Stands for the HTTP response of a successful call; no caller reads it.
 */
public class ApiResponse {
}
