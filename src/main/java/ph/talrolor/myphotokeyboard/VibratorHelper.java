/*
 * Holds the system vibrator service in one process-wide instance so callers can vibrate without
 * fetching the service each time. The first getInstance call caches the service from its context,
 * and contexts passed to later calls are ignored.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper
{

    private static final VibratorHelper instance;

    static
    {

        AppSettings.findMethod(Vibrator.class, "hasVibrator");
        instance = new VibratorHelper();

    }

    private Vibrator vibrator;

    private VibratorHelper()
    {}

    public static VibratorHelper getInstance(Context context)
    {

        if (instance.vibrator == null)
        {
            instance.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        return instance;

    }

    public void vibrate(long milliseconds)
    {
        vibrator.vibrate(milliseconds);
    }

}
