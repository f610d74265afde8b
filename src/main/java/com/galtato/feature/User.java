/*
 * A bean for Firebase reads: the empty constructor and setters let the database fill it, and age
 * is a Long because the database returns whole numbers as Long.
 */
package com.galtato.feature;

/** The names and age of users/<uid>, read by viewProfile. */
public class User {
    private String firstname;
    private String lastname;
    private Long age;

    public User() {}

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public Long getAge() { return age; }
    public void setAge(Long age) { this.age = age; }
}
