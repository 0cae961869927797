/*
 * A checked exception that carries only a message and no cause.
 */
package com.naver.speech.clientapi;

/**
 * Thrown when the recognizer can't be set up or a recognition can't start.
 */
public class SpeechRecognitionException extends Exception {

    public SpeechRecognitionException(String message) {
        super(message);
    }
}
