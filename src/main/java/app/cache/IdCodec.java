package app.cache;

/**
 * The hinet id and reply pass through here. Nothing is hidden or revealed: the id goes out as
 * plain number text and the reply is handed on unchanged.
 */
public class IdCodec {

	public String encode(int id) {
		return Integer.toString(id);
	}

	public String decode(String text) {
		// Returns the text as given, null included.
		return text;
	}
}
