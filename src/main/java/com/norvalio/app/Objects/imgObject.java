/*
 * Plain data holder for an image's identity, text and five URL variants, with no behavior.
 */
package com.norvalio.app.Objects;

public class imgObject {

    public int id;
    public String title;
    public String description;
    public String slug;

    public String urlMain;
    public String urlThumbnail;
    public String urlMed;
    public String urlLarge;
    public String urlFull;


}
