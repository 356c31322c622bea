package com.wellaren.data;

/**
 * A web module's content: a URL when the type is "Link", else inline HTML.
 */
public final class Web {

	private final String type;
	private final String data;

	public Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	/**
	 * Read together with getType(): a URL for "Link", HTML for any other type.
	 */
	public String getData() {
		return data;
	}
}
