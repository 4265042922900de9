package app.evdalix;

/** An item the content server lists (a theme): its name, thumbnail path and file path. */
public class DictionaryInfo {

	public String name;
	public String thumb;
	public String path;

	public DictionaryInfo(String name, String thumb, String path) {
		this.name = name;
		this.thumb = thumb;
		this.path = path;
	}
}
