/*
 * Holds the settings of one recognition request. Each enum maps to an integer code by its ordinal,
 * so reordering constants changes every code after the moved one.
 */
package com.naver.speech.clientapi;

public class SpeechConfig {

    public enum ServiceType {
        DICTATION;

        public int toInteger() {
            // DICTATION gives 0.
            return ordinal();
        }
    }

    public enum LanguageType {
        /**
         * KOREAN is 0 and ENGLISH is 1.
         */
        KOREAN, ENGLISH;

        public int toInteger() {
            return ordinal();
        }
    }

    /**
     * AUTO ends input at the end of speech, MANUAL on stop(), HYBRID as AUTO until one is selected.
     * Codes are ordinals: onEndPointDetectTypeSelected takes AUTO as 0 and MANUAL as 1.
     */
    public enum EndPointDetectType {
        AUTO, MANUAL, HYBRID;

        public int toInteger() {
            return ordinal();
        }
    }

    private final ServiceType serviceType;
    private final LanguageType languageType;
    private final boolean questionDetection;
    private final EndPointDetectType endPointDetectType;

    /**
     * Takes nulls without complaint; the tests expect recognize, not this constructor, to refuse
     * null types.
     */
    public SpeechConfig(ServiceType serviceType, LanguageType languageType, boolean questionDetection,
        EndPointDetectType endPointDetectType) {
        this.serviceType = serviceType;
        this.languageType = languageType;
        this.questionDetection = questionDetection;
        this.endPointDetectType = endPointDetectType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public LanguageType getLanguageType() {
        return languageType;
    }

    public boolean isQuestionDetection() {
        return questionDetection;
    }

    public EndPointDetectType getEndPointDetectType() {
        return endPointDetectType;
    }
}
