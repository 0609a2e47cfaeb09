/*
 * Holds one security question: a key and default text fixed at construction, plus an answer that
 * stays null until setAnswer is called.
 */
package com.melnenix.viewer.admin.usermgmt;

/**
 * Security Question Helper Class for Value Object
 * 
 */

public class SecurityQuestionVO {
    private String questionKey;
    private String answer;
    private String questionDefault;
    
    public SecurityQuestionVO (String key, String defaultQ) {
        this.questionKey = key;
        this.questionDefault = defaultQ;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Only the answer can change after construction.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestionDefault() {
        return questionDefault;
    }

    public String getQuestionKey() {
        return questionKey;
    }
}
