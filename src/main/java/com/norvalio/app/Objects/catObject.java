/*
 * Plain data holder for a category with its post count and text fields.
 */
package com.norvalio.app.Objects;

public class catObject {
    public int id;
    public int postCount;

    public String description;
    public String title;
    public String slug;
}
