/*
 * Drives a SpeechRecognizer through whole sessions against a scripted microphone and logs each
 * listener callback as a string in events. A proxy listener turns each callback into text, runs a
 * scripted action on a chosen event and signals onInactive; recognize blocks on that signal, so
 * each test asserts on a finished log. play must set the audio source, and on the action, before
 * recognize starts a session.
 */
package com.naver.speech.clientapi;

import static com.naver.speech.clientapi.SpeechConfig.EndPointDetectType.*;
import static com.naver.speech.clientapi.SpeechConfig.LanguageType.KOREAN;
import static com.naver.speech.clientapi.SpeechConfig.ServiceType.DICTATION;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAudioRecord;

/** Each job, through stubs/, on one Robolectric configuration: the library loads once. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    /**
     * Each frame is 1600 samples, which the proxy logs as the array's length.
     */
    private static final String RECORD = "onRecord 1600";

    /**
     * Synchronized because callbacks add to it on the session thread while the test thread reads
     * it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts with no permits; each onInactive adds one, so every session is awaited on its own.
     */
    private final Semaphore inactive = new Semaphore(0);
    /**
     * Stays null when a test never calls on(), and equals(null) is false, so no action then runs.
     */
    private String actOn;
    private int actAt;
    private Runnable act;
    private SpeechRecognizer recognizer;

    /** Logs each event; acts on the actAt-th actOn, on the session thread. */
    @Before
    public void setUp() throws Exception {
        recognizer = new SpeechRecognizer(RuntimeEnvironment.getApplication(), "client-id");
        recognizer.setSpeechRecognitionListener((SpeechRecognitionListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {SpeechRecognitionListener.class}, (proxy, method, args) -> {
                // Only the first argument is logged; a call with no arguments logs just its method
                // name once trim drops the trailing space.
                Object arg = args == null ? "" : args[0];
                if (arg instanceof short[] speech) arg = speech.length;
                // Results log as the list and the gender code, for example "[200 ms, , , , ] 1".
                if (arg instanceof SpeechRecognitionResult result) arg = result.getResults() + " " + result.getGender();
                String event = (method.getName() + " " + arg).trim();
                events.add(event);
                // frequency already counts the event just added, so actAt 1 fires on its first
                // occurrence; the action runs inside the callback, on the session thread.
                if (event.equals(actOn) && Collections.frequency(events, event) == actAt) act.run();
                // Released last, so the waiting test resumes only after this callback's logging
                // and action are done.
                if (event.equals("onInactive")) inactive.release();
                return null;
            }));
        recognizer.initialize();
    }

    /** The microphone: frames of a tone of hz, then silence; a negative hz fails each read. */
    private static void play(int toneFrames, int hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int frame;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
                // frame counts reads, so the first toneFrames reads carry the tone at amplitude
                // 8000 and every later read is zeros.
                double amplitude = frame++ < toneFrames ? 8000 : 0;
                for (int i = 0; i < size; i++) {
                    // Each read restarts the sine at phase 0, so every tone frame holds the same
                    // samples.
                    audio[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / 16000));
                }
                // A negative hz makes every read return -3, which AudioCapture.record turns into
                // an IllegalStateException.
                return hz < 0 ? -3 : size;
            }
        });
    }

    private void recognize(SpeechConfig.EndPointDetectType epdType) throws Exception {
        recognizer.recognize(new SpeechConfig(DICTATION, KOREAN, false, epdType));
        // Fails the test if the session does not reach onInactive within 20 seconds.
        assertTrue(inactive.tryAcquire(20, TimeUnit.SECONDS));
    }

    private void on(String event, int n, Runnable action) {
        actOn = event;
        actAt = n;
        act = action;
    }

    private List<String> last(int n) {
        // A view of the tail, so n must not exceed events.size().
        return events.subList(events.size() - n, events.size());
    }

    @Test
    public void setupRefusesAnEmptyClientId() {
        assertThrows(SpeechRecognitionException.class, () -> new SpeechRecognizer(RuntimeEnvironment.getApplication(), ""));
    }

    @Test
    public void autoRecognitionEndsAtSilenceWithAResult() throws Exception {
        play(2, 300);
        // Checked inside onReady, which shows the session already counts as running there.
        on("onReady", 1, () -> events.add("running " + recognizer.isRunning()));
        recognize(AUTO);
        // Two tone frames give partial results of 100 and 200 ms, and the third, silent frame ends
        // input.
        assertEquals(List.of("onReady", "running true", RECORD, "onPartialResult 100 ms", RECORD,
            "onPartialResult 200 ms", RECORD, "onEndPointDetected", "onResult [200 ms, , , , ] 1", "onInactive"), events);
        assertFalse(recognizer.isRunning());
    }

    @Test
    public void recognizeRefusesNullTypes() {
        for (SpeechConfig config : new SpeechConfig[] {new SpeechConfig(null, KOREAN, false, AUTO),
                new SpeechConfig(DICTATION, null, false, AUTO), new SpeechConfig(DICTATION, KOREAN, false, null)}) {
            events.add(assertThrows(SpeechRecognitionException.class, () -> recognizer.recognize(config)).getMessage());
        }
        assertEquals(List.of("ServiceType is null", "LanguageType is null", "EndPointDetectType is null"), events);
    }

    @Test
    public void manualRecognitionGoesOnThroughSilenceUntilStop() throws Exception {
        play(2, 120);
        // Stops after the fifth frame, three of them silent, which shows MANUAL went on through
        // silence.
        on(RECORD, 5, recognizer::stop);
        recognize(MANUAL);
        assertEquals(5, Collections.frequency(events, RECORD));
        // The 120 Hz tone yields gender 0, where the 300 Hz tones yield 1.
        assertEquals(List.of("onEndPointDetected", "onResult [200 ms, , , , ] 0", "onInactive"), last(3));
    }

    @Test
    public void hybridGoesOnAsTheSelectedType() throws Exception {
        play(2, 300);
        // Selects from inside the first partial result; the log shows onEndPointDetectTypeSelected
        // arriving before selectEPDTypeInHybrid returns true.
        on("onPartialResult 100 ms", 1, () -> events.add("selected " + recognizer.selectEPDTypeInHybrid(MANUAL)));
        recognize(HYBRID);
        assertEquals(List.of("onEndPointDetectTypeSelected MANUAL", "selected true"), events.subList(3, 5));
        // More than three frames show that the silence after the tone no longer ended input.
        assertTrue(Collections.frequency(events, RECORD) > 3);
        assertEquals(List.of("onEndPointDetected", "onResult [200 ms, , , , ] 1", "onInactive"), last(3));
        // Once the session is over, selection returns false.
        assertFalse(recognizer.selectEPDTypeInHybrid(AUTO));
    }

    @Test
    public void cancelEndsTheSessionWithoutAResultAndASecondIsRefusedTillThen() throws Exception {
        play(5, 300);
        on("onPartialResult 200 ms", 1, () -> {
            // A second recognize while one runs throws, and its message is logged before the
            // cancel.
            events.add(assertThrows(SpeechRecognitionException.class, () -> recognize(AUTO)).getMessage());
            recognizer.cancel();
        });
        recognize(AUTO);
        // No onEndPointDetected or onResult comes between the cancel and onInactive.
        assertEquals(List.of("onPartialResult 200 ms", "Speech Recognizer is already running", "onInactive"), last(3));
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // Every read fails, so onError 22 follows onReady directly.
        play(1, -1);
        recognize(AUTO);
        assertEquals(List.of("onReady", "onError 22", "onInactive"), events);
        // No tone frames at all: the end point is still detected, but onError 40 follows in place
        // of a result.
        play(0, 0);
        recognize(AUTO);
        assertEquals(List.of("onEndPointDetected", "onError 40", "onInactive"), last(3));
        recognizer.release();
        // After release, recognize does not throw; it reports onError 42 through the listener,
        // with no new onInactive after it.
        recognizer.recognize(new SpeechConfig(DICTATION, KOREAN, false, AUTO));
        assertEquals(List.of("onInactive", "onError 42"), last(2));
    }
}
