package com.lenovo.ms.deviceserver.devicediscovery.json;

/**
 * Nesting state of a JSON stream being written. Each open array or object has its own state.
 */
enum JsonScope {
	/**
	 * An array with no elements requires no separators or newlines before it is closed.
	 */
	EMPTY_ARRAY,

	/**
	 * A array with at least one value requires a comma and newline before
	 * another value.
	 */
	NONEMPTY_ARRAY,

	/**
	 * An object with no name/value pairs requires no separators or newlines
	 * before it is closed.
	 */
	EMPTY_OBJECT,

	/**
	 * An object whose most recent element is a key. The next element must be
	 * a value.
	 */
	DANGLING_NAME,

	/**
	 * An object with at least one name/value pair requires a comma and newline
	 * before the next element.
	 */
	NONEMPTY_OBJECT,
	
	/**
	 * A top-level document to which no value has been written yet.
	 */
	EMPTY_DOCUMENT,
	/**
	 * A top-level document that already holds its value.
	 */
	NONEMPTY_DOCUMENT,
	/**
	 * A stream is closed. No more elements may be written to it.
	 */
	CLOSED
}
