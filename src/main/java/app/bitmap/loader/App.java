package app.bitmap.loader;

/** Where a loaded image came from. */
public class App {
	public enum LoadedFrom {
		MEMORY, DISK, NETWORK
	}
}
