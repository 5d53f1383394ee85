/*
 * Wraps Android TextToSpeech: the engine starts asynchronously in the constructor and is set to
 * English at normal pitch and rate in onInit once it is ready.
 */
package health.modenapp.com.android.pocketcheckup.Utility;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class TextToSpeak implements TextToSpeech.OnInitListener {
    private TextToSpeech tts = null;

    public TextToSpeak(Context context) {
        try {
            release();
            tts =  new TextToSpeech(context, this);
        } catch (Exception e) {
            // If the engine cannot be created, tts stays null and speakOut does nothing.
            tts = null;
        }
    }

    public void release() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.ENGLISH);
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    public void speakOut(String str, int mode) {
        if (tts != null) {
            // The null third argument passes no extra speech parameters.
            tts.speak(str,mode,null);
        }
    }
}
