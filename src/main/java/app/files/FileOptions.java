package app.files;

import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

public abstract class FileOptions {
	/**
	 * Shared zero-length array for varargs open-option parameters; having no elements, it cannot
	 * be changed, so one instance can be reused instead of allocating per call.
	 */
	public static final OpenOption[] EMPTY_OPEN_OPTIONS;

	static {
		StandardOpenOption createOption = StandardOpenOption.CREATE;
		StandardOpenOption truncateOption = StandardOpenOption.TRUNCATE_EXISTING;
		StandardOpenOption appendOption = StandardOpenOption.APPEND;
		LinkOption noFollowLinksOption = LinkOption.NOFOLLOW_LINKS;
		EMPTY_OPEN_OPTIONS = new OpenOption[0];
	}
}
