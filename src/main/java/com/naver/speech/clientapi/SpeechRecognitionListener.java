/*
 * Declares the callbacks a recognizer uses to report its state, captured audio, partial and final
 * results, end-point detection, chosen end-point type and integer error codes.
 */
package com.naver.speech.clientapi;

public interface SpeechRecognitionListener {
    

    
    public void onInactive();

    public void onReady();

    public void onRecord(short[] speech);

    public void onPartialResult(String result);

    public void onEndPointDetected();

    public void onResult(SpeechRecognitionResult result);

    public void onError(int errorCode);

    public void onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType epdType);
    
}
