/*
 * A mutable holder filled by setters; until they run, results stays null and gender 0.
 */
package com.naver.speech.clientapi;

import java.util.List;

/**
 * A finished recognition: the candidate texts, best first, and the speaker's gender code.
 */
public class SpeechRecognitionResult {

    private List<String> results;
    private int gender;

    public List<String> getResults() {
        return results;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
