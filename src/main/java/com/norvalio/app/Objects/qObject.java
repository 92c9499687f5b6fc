/*
 * Plain data holder for a question with its images, categories, answer choices, the right answer
 * and the chosen one.
 */
package com.norvalio.app.Objects;

import java.util.ArrayList;

public class qObject {

    public int id;
    public String title;
    public String description;
    public String url;
    public String content;
    public String slug;
    /**
     * Lists start empty, not null, so callers can add to them directly.
     */
    public ArrayList<imgObject> images = new ArrayList<>();
    public ArrayList<catObject> categories = new ArrayList<>();
    public String imgURL;
	public String questionType;
    public ArrayList<String> answersArray = new ArrayList<>(); //array of the answer choices
    public String rightAnswer;
    public String answerChoosed;
    public String category;
}
