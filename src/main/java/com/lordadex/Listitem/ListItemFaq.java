/*
 * An immutable question-and-answer record built from one selectFAQ row. faq_id is stored, but only
 * the question and the answer have getters.
 */
package com.lordadex.Listitem;

/**
 * Holder for one question of the FAQ.
 */
public class ListItemFaq {
    private int faq_id;
    private String question;
    private String answer;

    public ListItemFaq(int faq_id, String question, String answer) {
        this.faq_id = faq_id;
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
