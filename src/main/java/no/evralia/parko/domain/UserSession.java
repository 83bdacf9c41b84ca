/*
 * Plain holder of the session's service id, user id, token and registration number.
 */
package no.evralia.parko.domain;

public class UserSession {
    public String serviceId;
    public Long userId;
    public String token;
    public String regNo;
}
