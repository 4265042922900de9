package core.input.base.helper;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice input for the keyboard over Android's SpeechRecognizer: the recognised text is committed
 * into the field the service is typing into.
 */
public class InputHelper {

	/** Told once the helper knows whether a recogniser is there (isRecognitionAvailable()). */
	public interface ReadyListener {
		void onReady();
	}

	private final InputMethodService service;
	private SpeechRecognizer recognizer;

	private final RecognitionListener recognitionListener = new RecognitionListener() {
		@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (texts != null && !texts.isEmpty() && service.getCurrentInputConnection() != null) {
				service.getCurrentInputConnection().commitText(texts.get(0), 1);
			}
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(int error) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};

	public InputHelper(InputMethodService service) {
		this.service = service;
	}

	/** The listener is told at once: whether a recogniser is installed is known now. */
	public void setReadyListener(ReadyListener listener) {
		listener.onReady();
	}

	/** True when a speech recogniser is installed. */
	public boolean isRecognitionAvailable() {
		return SpeechRecognizer.isRecognitionAvailable(service);
	}

	/** Creates the recogniser (called once isRecognitionAvailable() is true). */
	public void createRecognizer() {
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(service);
			recognizer.setRecognitionListener(recognitionListener);
		}
	}

	/** Starts listening in the language tag lang (e.g. "en-US"); the result is typed into the field. */
	public void startListening(String lang) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
		recognizer.startListening(intent);
	}

	/** Stops a recognition still running when a new field starts. */
	public void reset() {
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	/** Frees the recogniser when the service goes. */
	public void release(Context context) {
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
	}
}
