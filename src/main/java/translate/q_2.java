package translate;

import android.content.Context;

import java.io.File;

/**
 * Moves the models of the old translate folder into the model folders (a) once; b ends when the
 * move is done. The move itself runs as a TaskRunner of kind 4.
 */
public final class q_2 {

    public final ModelFolders a;
    public final e3.j_2 b = new e3.j_2();
    public final Context c;

    public q_2(Context context, ModelFolders folders) {
        this.c = context;
        this.a = folders;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        file.delete();
    }
}
