package w1;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import p1.j_2;

/** Sets when the next upload of a transport may run, inside the store's transaction. */
public final class f_2 {

    public final long nextCallTime;
    public final j_2 context;

    public f_2(long nextCallTime, j_2 context) {
        this.nextCallTime = nextCallTime;
        this.context = context;
    }

    public Object apply(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("next_request_ms", nextCallTime);
        String[] key = {context.backendName, String.valueOf(context.priority)};
        if (db.update("transport_contexts", values, "backend_name = ? and priority = ?", key) < 1) {
            values.put("backend_name", context.backendName);
            values.put("priority", context.priority);
            db.insert("transport_contexts", null, values);
        }
        return null;
    }
}
