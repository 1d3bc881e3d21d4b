package calls;

import java.lang.reflect.Member;

/** Calls the Java member behind a reflected function; getMember is null when there is none. */
public interface Caller {

    Member getMember();
}
