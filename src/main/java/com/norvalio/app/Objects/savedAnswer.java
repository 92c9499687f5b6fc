/*
 * Plain record of an answered question: its link, slug, chosen and right answers.
 */
package com.norvalio.app.Objects;

public class savedAnswer {

    public int id;
    public String title;
    public String answerChoosed;
    public String url;
    public String rightAnswer;
    public String slug;
}
