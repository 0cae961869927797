/*
 * Wraps a native speech recognition library behind a Java object: the static block loads the
 * library, the constructor runs native setup, and public methods validate input before forwarding
 * to private native calls. Audio capture goes through one AudioCapture instance held per
 * recognizer. The protected on* methods relay events to the single registered listener, turning
 * raw values such as an Object array or an integer end-point type into the listener's types. Each
 * relay does nothing while no listener is set.
 */
package com.naver.speech.clientapi;

import android.content.Context;

import java.util.ArrayList;

public class SpeechRecognizer {
    
    /**
     * One capture object per recognizer, reused by every start, record and stop helper below.
     */
    private AudioCapture mAudioCapture = new AudioCapture();
    private static final String CLIENT_LIB_NAME = "NaverspeechJNI";
    private static final String CLIENT_LIB_VER = "1.0.6";
    

    
    /**
     * Integer error codes grouped by hex range: network and packet faults from 0xA to 0xF, audio
     * faults from 0x14 to 0x16, then security, result, client, server and quota faults.
     */
    public static final int ERROR_NETWORK_INITIALIZE        = 0xA;
    public static final int ERROR_NETWORK_FINALIZE          = 0xB;
    public static final int ERROR_NETWORK_READ              = 0xC;
    public static final int ERROR_NETWORK_WRITE             = 0xD;
    public static final int ERROR_NETWORK_NACK              = 0xE;
    public static final int ERROR_PACKET                    = 0xF;
    public static final int ERROR_AUDIO_INITIALIZE          = 0x14;
    public static final int ERROR_AUDIO_FINIALIZE           = 0x15;
    public static final int ERROR_AUDIO_RECORD              = 0x16;
    public static final int ERROR_SECURITY                  = 0x1E;
    public static final int ERROR_NO_REULST                 = 0x28;
    public static final int ERROR_TIMEOUT                   = 0x29;
    public static final int ERROR_NULL_CLIENT               = 0x2A;
    public static final int ERROR_UNKOWN_EVENT = 0x32;
    public static final int ERROR_VERSION   = 0x3C;
    public static final int ERROR_CLIENTINFO   = 0x3D;
    public static final int ERROR_SERVER_POOL   = 0x3E;
    public static final int ERROR_SESSION_EXPIRED   = 0x3F;
    public static final int ERROR_NO_HELLO   = 0x40;
    public static final int ERROR_SPEECH_SIZE_EXCEEDED   = 0x41;
    public static final int ERROR_EXCEED_TIME_LIMIT   = 0x42;
    public static final int ERROR_WRONG_SERVICE_TYPE = 0x43;
    public static final int ERROR_WRONG_LANGUAGE_TYPE = 0x44;
    public static final int ERROR_OPENAPI_AUTH = 0x46;
    public static final int ERROR_QUOTA_OVERFLOW = 0x47;

    /**
     * Set through setSpeechRecognitionListener; while it is null, every on* relay below silently
     * drops its event.
     */
    protected SpeechRecognitionListener speechRecognitionListener;

    
    static {
        // Runs once when the class is loaded. The library name is the two constants joined by a
        // hyphen, so changing CLIENT_LIB_VER changes which library file is loaded.
        System.loadLibrary(CLIENT_LIB_NAME + "-" + CLIENT_LIB_VER);
    }
    
    
    
    
    private static native String setupJNI(String clientVer, String clientModel, String androidVer, String androidId,
        Context context);
    
    private native void initializeJNI();
    
    private native void releaseJNI();
    
    private native boolean selectEPDTypeInHybridJNI(int epdType);
    
    private native void sendUserEPDJNI(); 
    
    private native void startListeningJNI(int serviceType, int languageType, boolean questionDetection,
        int epdType);
    
    private native void stopListeningJNI();
    
    private native boolean isRunningJNI();
    

    
    /**
     * setupJNI returns null on success and an error message otherwise, which is rethrown so no
     * half-set-up recognizer is returned. The client id is passed along with the device model and
     * OS release.
     */
    public SpeechRecognizer(Context context, String clientId) throws SpeechRecognitionException {
        String errMsg = setupJNI(CLIENT_LIB_VER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, clientId, context);
        if (errMsg != null) {
            throw new SpeechRecognitionException(errMsg);
        }
    }
    
    public void initialize() {
        initializeJNI();
    }
    
    public void release() {
        releaseJNI();
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener callback) {
        speechRecognitionListener = callback;
    }
    
    /**
     * The enum is converted with toInteger before crossing into native code; the native boolean
     * result is returned unchanged.
     */
    public boolean selectEPDTypeInHybrid(SpeechConfig.EndPointDetectType epdType) {
        return selectEPDTypeInHybridJNI(epdType.toInteger());
    }
    
    /**
     * Asks the native side to end the utterance as if the user marked the end point; when nothing
     * is running this is a no-op rather than an error.
     */
    public void stop() {
        if (isRunning()) {
            sendUserEPDJNI();
        }
    }
    
    /**
     * Stops audio capture first, then native listening. The status from stopAudioRecording is
     * ignored, so a capture failure does not prevent the native stop.
     */
    public void cancel() {
        stopAudioRecording();
        stopListeningJNI();
    }
    
    public boolean isRunning() {
        return isRunningJNI();
    }
    
    /**
     * Checks run in order: already running, then each required config field is checked for null.
     * The first failure throws, and startListeningJNI is reached only when all pass.
     */
    public void recognize(SpeechConfig config) throws SpeechRecognitionException {
        if (isRunning()) {
            throw new SpeechRecognitionException("Speech Recognizer is already running");
        }
        
        if (config.getServiceType() == null) {
            throw new SpeechRecognitionException("ServiceType is null");
        }
        if (config.getLanguageType() == null) {
            throw new SpeechRecognitionException("LanguageType is null");
        }
        if (config.getEndPointDetectType() == null) {
            throw new SpeechRecognitionException("EndPointDetectType is null");
        }

        startListeningJNI(config.getServiceType().toInteger(), config.getLanguageType().toInteger(), config
            .isQuestionDetection(), config.getEndPointDetectType().toInteger());
    }
    
    /**
     * Returns 0 on success and -1 if beforeStart throws; the exception is printed rather than
     * propagated.
     */
    private int startAudioRecording() {
        try {
            mAudioCapture.beforeStart();
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    
    /**
     * Same convention as startAudioRecording: 0 on success, -1 with a printed stack trace if
     * beforeFinish throws.
     */
    private int stopAudioRecording() {
        try{
            mAudioCapture.beforeFinish();
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Returns the captured samples, or null if capture throws, so callers must handle a null
     * array.
     */
    private short[] record(){
        try{
            return mAudioCapture.record();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    protected void onInactive() {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onInactive();
        }
    }

    protected void onReady() {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onReady();
        }
    }

    protected void onRecord(short[] speech) {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onRecord(speech);
        }
    }

    protected void onPartialResult(String result) {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onPartialResult(result);
        }
    }
    
    protected void onEndPointDetected() {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onEndPointDetected();
        }
    }
    
    /**
     * Expects at least six String elements: the first five become the result list in order and the
     * sixth is parsed as the gender. For example, {"a","b","c","d","e","1"} gives five results and
     * gender 1. A non-numeric sixth element throws NumberFormatException, and a non-String element
     * throws ClassCastException. Nothing is built while no listener is set.
     */
    protected void onResult(Object[] result) {
        if (null != speechRecognitionListener) {
            SpeechRecognitionResult speechRecognitionResult = new SpeechRecognitionResult();
            ArrayList<String> results = new ArrayList<String>();
            results.add((String) result[0]);
            results.add((String) result[1]);
            results.add((String) result[2]);
            results.add((String) result[3]);
            results.add((String) result[4]);
            speechRecognitionResult.setResults(results);
            speechRecognitionResult.setGender(Integer.parseInt((String) result[5]));
            speechRecognitionListener.onResult(speechRecognitionResult);
        }
    }
    
    protected void onError(int errorCode) {
        if (null != speechRecognitionListener) {
            speechRecognitionListener.onError(errorCode);
        }
    }

    /**
     * Maps 0 to AUTO and 1 to MANUAL. Any other value matches no case, so the listener is not
     * called.
     */
    protected void onEndPointDetectTypeSelected(int epdType) {
        if (null != speechRecognitionListener) {
            switch (epdType) {
                case 0:
                    speechRecognitionListener.onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType.AUTO);
                    break;
                case 1:
                    speechRecognitionListener.onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType.MANUAL);
                    break;
            }
        }
    }

}
