/*
 * Holds the outcome of a classification: the winning concept, its score, the top
 * ClassificationMatch when one is known, and an optional list of all matches. A constructor either
 * sets a bare score or takes the score from a match.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.classification;

import java.util.ArrayList;

/**
 * Represents result of Classification operation. Actually it hold a top matched instance
 * score.<br/> To get more detailed result, <i>allMatches</i> list can be used.
 */
public class BestMatch {
    private String concept;
    private double score = 0;
    private ClassificationMatch match = null;
    /**
     * Stays null until setAllMatches is called, because neither constructor fills it.
     */
    private ArrayList<ClassificationMatch> allMatches = null;

    /**
     * Score-only form: no match object is attached, so getMatch returns null until setMatch is
     * called.
     */
    public BestMatch(String classification, double maxScore) {
        this.concept = classification;
        this.score = maxScore;
        this.match = null;
    }

    /**
     * The score is copied from the match. A null match gives a score of 0 and leaves match null.
     */
    public BestMatch(String classification, ClassificationMatch match) {
        this.concept = classification;
        if (match != null) {
            this.score = match.getScore();
            this.match = match;
        } else {
            match = null;
            this.score = 0;
        }
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String val) {
        this.concept = val;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double val) {
        this.score = val;
    }

    public ClassificationMatch getMatch() {
        return match;
    }

    public void setMatch(ClassificationMatch match) {
        this.match = match;
    }

    public ArrayList<ClassificationMatch> getAllMatches() {
        return allMatches;
    }

    public void setAllMatches(ArrayList<ClassificationMatch> allMatches) {
        this.allMatches = allMatches;
    }
}
