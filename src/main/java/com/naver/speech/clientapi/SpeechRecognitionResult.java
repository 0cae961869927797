package com.naver.speech.clientapi;

import java.util.List;

/**
 * A finished recognition: the candidate texts, best first, and the speaker's gender code.
 */
public class SpeechRecognitionResult {

    private List<java.lang.String> results;
    private int gender;

    public List<java.lang.String> getResults() {
        return results;
    }

    public void setResults(List<java.lang.String> results) {
        this.results = results;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
