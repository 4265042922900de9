package ph.talrolor.myphotokeyboard;

/** Marks the service whose public commit and switch methods the adapters call. */
public interface KeyboardActionCallback {
}
